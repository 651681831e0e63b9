/*
 * Screen asking the user to turn on push notifications. Its close button and the back key dismiss
 * it, while its confirm button opens the system notification settings for this app. Page views and
 * clicks are reported through TrackDataApi. The screen closes itself when the user returns from
 * settings, and when destroyed it calls the SDK's onInitSuccess callback. PushAuthServiceImpl
 * holds that callback back while this screen is shown.
 */
package com.obratix.android.pushauthlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.activity.BaseActivity;
import com.obratix.android.trackdata.TrackDataApi;
import com.obratix.android.userinforbind.utils.ResourceUtil;

public class PushAuthActivity extends BaseActivity {
    private ImageView imgClose;
    private TextView tvSubmit;
    private ImageView mPermissionIcon;
    /**
     * Becomes true only after confirm; onResume uses it to detect a return from the settings
     * screen.
     */
    private boolean isClick = false;

    public static final String TAG = "PushAuthActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime, so renaming those resources
        // breaks this screen.
        setContentView(ResourceUtil.getLayoutId(mContext,"obratix_layout_push_auth"));
        initView();
        setEvent();
    }

    protected void initView() {
        imgClose = findViewById(ResourceUtil.getId(mContext, "img_close"));
        tvSubmit = findViewById(ResourceUtil.getId(mContext, "tv_submit"));
        mPermissionIcon = findViewById(ResourceUtil.getId(mContext, "img_permission_icon"));
        TrackDataApi.pageViewEvent("pushauth", "push_auth_show");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back records the same close event as the close button.
        TrackDataApi.clickEvent("pushauth", "push_auth_close");
    }

    protected void setEvent() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackDataApi.clickEvent("pushauth", "push_auth_close");
                finish();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackDataApi.clickEvent("pushauth", "push_auth_confirm");
                PushAuthDialogUtils.goToSystemSetting((Activity) mContext);
                // Set after launching settings, so the next onResume, when the user comes back,
                // finishes this screen.
                isClick = true;
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The first onResume runs before any click, so the screen is not closed on its initial
        // show.
        if (isClick) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every exit path (close, back or confirm) ends here, so init success is reported once the
        // screen goes away, whatever the user chose.
        if (ObraTix.getInstance().mGSCallback != null){
            ObraTix.getInstance().mGSCallback.onInitSuccess();
        }
    }

}
