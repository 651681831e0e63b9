/*
 * Shows a prompt screen with one confirm button and reports back to the caller waiting on the
 * CallingPid lock. When the intent extra is "point", onCreate copies the app configuration from
 * the intent into CoreModel's static fields. The confirm button and the back key both run
 * onBackPressed. It writes a success reply to ObraTixHelper.resultMap through finishing, wakes the
 * pid's lock and closes the screen.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PointActivity extends BaseActivity {

    private Bundle mBundle;
    private TextView title;
    private Button btn_point_determine;
    private int callingpid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        setContentView(BSGameSDKR.layout.obratix_activity_point);
        mBundle = getIntent().getExtras();
        if (null != mBundle && "point".equals(mBundle.getString("intent"))) {
            CoreModel.appId = mBundle.getString("appId");
            CoreModel.channel = mBundle.getString("channel");
            CoreModel.serverId = mBundle.getString("serverId");
            CoreModel.merchantId = mBundle.getString("merchantId");
            CoreModel.key = mBundle.getString("key");
            CoreModel.appKey = mBundle.getString("appKey");
            // getInt returns 0 when CallingPid is absent. callingpid also stays 0 when the extra
            // check fails, so the reply then goes under key 0.
            callingpid = mBundle.getInt("CallingPid");
            title= findViewById(BSGameSDKR.id.obratix_title_content);
            title.setText(BSGameSDKR.string.obratix_prompt);
            btn_point_determine= findViewById(BSGameSDKR.id.obratix_id_point_determine);
            btn_point_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void finishing(final JSONObject data) {
        if (null != data) {
            ObraTixHelper.resultMap.put(callingpid, data.toString());
        }

        // A missing lock makes synchronized throw NullPointerException; the catch absorbs it, so
        // finish still runs.
        Integer lock = ObraTixHelper.lockMap.get(callingpid);

        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        JSONObject json = new JSONObject();

        try {
            // result is the string "1". There is no failure reply, so the caller sees success
            // whichever way the screen is left.
            json.put("result", "1");
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }

        finishing(json);
    }

}
