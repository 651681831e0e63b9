/*
 * Exit confirmation screen opened with a "CallingPid" extra. Pressing the exit button or the back
 * button stores result 1 in ObraTixHelper.resultMap under that pid. It then wakes any thread
 * waiting on the pid's lock in lockMap and finishes. The exit button and title are only set up
 * when the "intent" extra equals "gameout".
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.widget.RoundImageViewByXfermode;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity {
    /**
     * Context
     */
    private Context mContext;
    /**
     * View
     */
    private View titleLayout;
    private Button gameout_forum;
    private Button gameout_out;
    private RoundImageViewByXfermode gameout_img;
    private TextView title;
    /**
     * bundle
     */
    private Bundle mBundle;
    private int callingpid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an ObraTix instance the screen closes before any layout is set, and no result is
        // stored for the caller.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        setContentView(BSGameSDKR.layout.obratix_activity_exit);
        mContext = this;
        titleLayout = findViewById(BSGameSDKR.layout.obratix_title);
        title = findViewById(BSGameSDKR.id.obratix_title_content);
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            try {
                callingpid = mBundle.getInt("CallingPid");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            // Only the "gameout" mode sets the title and attaches button listeners; other values
            // show the layout with no handlers.
            if ("gameout".equals(mBundle.getString("intent"))) {
                title.setText(BSGameSDKR.string.obratix_exit_game);
                gameout_img = findViewById(BSGameSDKR.id.obratix_id_gameout_img);
                gameout_out = findViewById(BSGameSDKR.id.obratix_id_gameout_out);
                gameout_forum = findViewById(BSGameSDKR.id.obratix_id_gameout_forum);
                gameout_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("result", 1);
                            jsonObject.put("message", "用戶退出遊戲");
                        } catch (JSONException e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
                        finishing(jsonObject);
                    }
                });
                gameout_forum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Back reports the same result 1 as the exit button, not a cancellation. super is not called,
     * so the activity closes only through finishing.
     */
    @Override
    public void onBackPressed() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", 1);
            jsonObject.put("message", "用戶退出遊戲");
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishing(jsonObject);
    }

    /**
     * The result is stored before notifying, so the woken thread can read it. A missing lock makes
     * the synchronized block throw a NullPointerException, which is caught, and finish still runs.
     */
    protected void finishing(JSONObject jsonObject) {
        if (jsonObject != null) {
            ObraTixHelper.resultMap.put(callingpid, jsonObject.toString());
        }
        Integer lock = ObraTixHelper.lockMap.get(callingpid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
