/*
 * Serves a status or session request without user input. onCreate picks a branch from the action
 * extra, builds the JSON reply, and only then calls finishing, so the reply is in place before the
 * waiter is woken. checklogin reports whether an account or tourist session exists, obratix_logout
 * clears both sessions, and getuserinfo returns the profile of whichever session is active. Each
 * branch falls back to an error JSON when a step throws, and unknown actions get the not-logged-in
 * reply built up front. onTouchEvent and isOutOfBounds only decide how touches outside the window
 * are handled.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

/**
 * Activity that answers a request from the process given by CallingPid. It writes one JSON string
 * to ObraTixHelper.resultMap under that pid, then wakes whoever waits on the matching lockMap
 * entry.
 */
public class LoadingActivity extends Activity {
    private Context mContext = this;
    private UserModel model;
    private int callingpid;
    private TouristUserModel mTouristUserModel;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(BSGameSDKR.layout.obratix_activity_loading);
        mTouristUserModel = new TouristUserModel(mContext);
        /*
         * 获取启动的默认信息
         */

        bundle = this.getIntent().getExtras();
        // A missing pid falls back to 0, so the reply and the lock lookup then both use key 0.
        callingpid = bundle.getInt("CallingPid", 0);
        String action = bundle.getString("action");
        // A missing or empty action is treated as checklogin; the comparisons below ignore case.
        if (null == action || action.equals("")) {
            action = "checklogin";
        }
        mContext = this;
        // Clears any stale reply left for this pid, so the waiter can only read the one written
        // below.
        ObraTixHelper.resultMap.remove(callingpid);
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("result", -1);
            data.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_not_login_or_login_timeout));
            data.put("error_code", 3001);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // This default reply carries error code 3001 and is sent when the action matches none of
        // the branches.
        final String notLoginResult = data.toString();
        String result = notLoginResult;

        if (action.equalsIgnoreCase("checklogin")) {
            try {
                data = new JSONObject();
                // Either an account login or a tourist login counts as logged in. All three
                // outcomes report result 1 and differ only in the logined string, "true" or
                // "false".
                boolean logined = ObraTixLoader.utils
                        .checkIsLogined(mContext);
                boolean touristLogined = ObraTixLoader.utils
                        .checkIsTouristLogined(mContext);
                LogUtils.d("resTourist", "" + touristLogined);
                if (logined) {
                    data.put("result", 1);
                    data.put("logined", String.valueOf(logined));
                } else if (touristLogined) {
                    data.put("result", 1);
                    data.put("logined", String.valueOf(touristLogined));
                } else {
                    data.put("result", 1);
                    data.put("logined", String.valueOf(false));
                }
            } catch (Exception e) {
                // If the check throws, the reply still carries result 1 with logined "false", so
                // checklogin never returns an error object.
                try {
                    data = new JSONObject();
                    data.put("result", 1);
                    data.put("logined", "false");
                } catch (Exception e1) {
                    LogUtils.printExceptionStackTrace(e1);
                }
            } finally {
                // finally assigns result from whatever data holds, including the fallback object
                // built in the catch.
                result = data.toString();
            }
        } else if (action.equalsIgnoreCase("obratix_logout")) {
            try {
                // Both the account and tourist sessions are cleared. Here result is the string
                // "1", whereas checklogin puts the integer 1.
                ObraTixLoader.utils.loginoutUser(mContext);
                ObraTixLoader.utils.loginoutTourist(mContext);
                data = new JSONObject();
                data.put("result", "1");
                data.put("tips",getResources().getString(BSGameSDKR.string.obratix_logout_success));
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
                try {
                    data = new JSONObject();
                    data.put("result", -1);
                    data.put("error_msg",getResources().getString(BSGameSDKR.string.obratix_logout_failed));
                    // Error code 3003 marks a failed logout.
                    data.put("error_code", 3003);
                } catch (Exception e1) {
                    LogUtils.printExceptionStackTrace(e1);
                }
            } finally {
                result = data.toString();
            }
        } else if (action.equalsIgnoreCase("getuserinfo")) {
            try {
                TouristUserParceable touristUserinfo = mTouristUserModel.getTouristUserinfo();
                boolean touristLogined = ObraTixLoader.utils.checkIsTouristLogined(touristUserinfo);
                boolean logined = ObraTixLoader.utils.checkIsLogined(LoadingActivity.this);
                // A tourist session wins over an account login when both exist. The tourist
                // nickname is sent as username, and expire_in is sent as expire_times.
                if (touristLogined) {
                    data = new JSONObject();
                    data.put("result", "1");
                    data.put("uid", touristUserinfo.uid);
                    data.put("username", touristUserinfo.nickname);
                    data.put("access_token", touristUserinfo.access_token);
                    data.put("avatar", touristUserinfo.avatar);
                    data.put("s_avatar", touristUserinfo.s_avatar);
                    data.put("expire_times", touristUserinfo.expire_in);
                    data.put("refresh_token", touristUserinfo.refresh_token);
                    data.put("last_login_time", touristUserinfo.last_login_time);
                    result = data.toString();
                    LogUtils.d("result", notLoginResult);
                } else {
                    if (logined) {
                        UserParcelable user = new UserModel(LoadingActivity.this).getUserinfo();
                        data = new JSONObject();
                        data.put("result", "1");
                        data.put("uid", user.uid);
                        data.put("username", user.username);
                        data.put("access_token", user.access_token);
                        data.put("avatar", user.avatar);
                        data.put("s_avatar", user.s_avatar);
                        data.put("expire_times", user.expire_in);
                        data.put("refresh_token", user.refresh_token);
                        data.put("last_login_time", user.last_login_time);
                        result = data.toString();
                    } else {
                        data = new JSONObject();
                        data.put("result", -1);
                        data.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_not_login_or_login_timeout));
                        // 3002 is returned when neither session is active, and also when reading
                        // the profile throws.
                        data.put("error_code", 3002);
                        result = data.toString();
                    }
                }
            } catch (Exception e) {
                data = new JSONObject();
                try {
                    data.put("result", -1);
                    data.put("error_msg", getResources().getString(BSGameSDKR.string.obratix_user_not_login_or_login_timeout));
                    data.put("error_code", 3002);
                } catch (Exception e1) {
                    LogUtils.printExceptionStackTrace(e1);
                }
                result = data.toString();
            }
        }
        // Written before finishing, so the notified thread finds the reply already present.
        ObraTixHelper.resultMap.put(callingpid, result);
        finishing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN: {
                if (isOutOfBounds(this, ev)) {
                    return true;
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Slop widens the window on every side. For example, with width 1080 and slop 16, x = 1100
        // is outside (beyond 1096), while x = -10 is still inside (not below -16).
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    protected void finishing() {
        // If no lock was registered for this pid, synchronizing on null throws
        // NullPointerException; the catch absorbs it, so the activity still finishes.
        Integer lock = ObraTixHelper.lockMap.get(callingpid);
        try {
            synchronized (lock) {
                // notifyAll needs the monitor held, hence the synchronized block, and it wakes
                // every thread waiting on this pid's lock.
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finish();

    }

}
