/*
 * Starts the SDK's account requests from one shared instance. Each do method packs its arguments
 * into a new Bundle under fixed keys and builds a new task with the stored context and the
 * caller's listener. It runs the task on ObraTixLoader.httpExecutorService, so the call returns at
 * once and results arrive through the listener. init must have stored a context before any do
 * method runs; until then tasks get null.
 */
package com.obratix.android.helper;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.task.ActivateTask;
import com.obratix.android.task.AuthLoginTask;
import com.obratix.android.task.GetCountryListTask;
import com.obratix.android.task.GetPhoneTask;
import com.obratix.android.task.LoginTask;
import com.obratix.android.task.RegTelTask;
import com.obratix.android.task.ResetPwdTask;
import com.obratix.android.task.TouristBindTask;

public class ApiHelper {

    private Context context;
    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static ApiHelper apiHelper;

    private ApiHelper() {
    }


    /**
     * Checks before and after taking the class lock so that concurrent first calls create only one
     * instance.
     */
    public static ApiHelper getInstance() {
        if (apiHelper == null) {
            synchronized (ApiHelper.class) {
                if (apiHelper == null) {
                    apiHelper = new ApiHelper();
                }
            }
        }
        return apiHelper;
    }


    /**
     * Returns the shared instance so getInstance().init(context) can be chained; a later init
     * replaces the context for tasks started afterwards.
     */
    public ApiHelper init(Context mContext) {
        synchronized (ApiHelper.class) {
            context = mContext;
        }
        return apiHelper;
    }


    /**
     * Null arguments are stored as null values; nothing here checks them, and the password goes
     * under the key "pwd".
     */
    public void doLogin(String username, String pwd, String uid, String access_key, TaskCallBackListener taskCallBackListener) {
        Bundle data = new Bundle();
        data.putString("username", username);
        data.putString("pwd", pwd);
        data.putString("uid", uid);
        data.putString("access_key", access_key);

        LoginTask task = new LoginTask(
                context, taskCallBackListener, data);
        // A new task object is made per call, so repeating a request means calling the method
        // again.
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doGetPhoneCaptcha(String tel, String captcha, String country_id, String reset_pwd, TaskCallBackListener taskCallBackListener) {
        Bundle data = new Bundle();
        data.putString("tel", tel);
        data.putString("country_id", country_id);
        data.putString("reset_pwd", reset_pwd);
        data.putString("captcha", captcha);

        GetPhoneTask task = new GetPhoneTask(
                context, taskCallBackListener, data);
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doRegTel(String tel, String country_id, String nickname, String captcha, String password, TaskCallBackListener taskCallBackListener) {
        Bundle data = new Bundle();
        data.putString("tel", tel);
        data.putString("country_id", country_id);
        data.putString("nickname", nickname);
        data.putString("captcha", captcha);
        data.putString("password", password);

        RegTelTask task = new RegTelTask(
                context, taskCallBackListener, data);
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doActivate(String access_token, String activation, TaskCallBackListener taskCallBackListener) {
        Bundle data = new Bundle();
        data.putString("access_token", access_token);
        data.putString("activation", activation);

        ActivateTask task = new ActivateTask(
                context, taskCallBackListener, data);
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doResetPwd(String tel, String country_id, String captcha, String pwd, TaskCallBackListener taskCallBackListener) {
        Bundle data = new Bundle();
        data.putString("tel", tel);
        data.putString("country_id", country_id);
        // The password is stored under "password" here and in doRegTel, but under "pwd" in doLogin
        // and doToursitBind.
        data.putString("password", pwd);
        data.putString("captcha", captcha);

        ResetPwdTask task = new ResetPwdTask(
                context, taskCallBackListener, data);
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doGetCountryList(TaskCallBackListener taskCallBackListener) {
        // The country list request takes no arguments, so the task gets an empty Bundle.
        Bundle data = new Bundle();

        GetCountryListTask task = new GetCountryListTask(
                context, taskCallBackListener, data);
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    public void doToursitBind(String tel, String country_id, String captcha, String access_key, String pwd,
                              TaskCallBackListener taskCallBackListener) {
        Bundle data = new Bundle();
        data.putString("tel", tel);
        data.putString("country_id", country_id);
        data.putString("captcha", captcha);
        data.putString("access_key", access_key);
        data.putString("pwd", pwd);

        TouristBindTask task = new TouristBindTask(
                context, taskCallBackListener, data);
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);


    }
    /**
     * channel_type and apple_type are stored with putInt, so they must be read back as ints; every
     * other value is a string.
     */
    public void doAuthLogin(String channel_user_id, String access_key, String google_code,String refresh_token,int channel_type,String apple_auth_code,int apple_type,final TaskCallBackListener taskCallBackListener) {
        Bundle data = new Bundle();
        data.putString("channel_user_id", channel_user_id);
        data.putString("access_key", access_key);
        data.putString("google_code", google_code);
        data.putInt("channel_type", channel_type);
        data.putString("refresh_token", refresh_token);
        data.putString("apple_auth_code", apple_auth_code);
        data.putInt("apple_type", apple_type);
        AuthLoginTask task = new AuthLoginTask(context, taskCallBackListener, data);
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
