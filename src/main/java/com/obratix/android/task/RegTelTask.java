/*
 * Registers an account by phone number in the background: tel, country_id, nickname, captcha and
 * password come from the caller's bundle. On success the raw JSON string returned by the API is
 * stored under "request" beside the success code.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class RegTelTask extends BaseTask {

    public RegTelTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        super(context, mTaskCallBackListener, mBundle);
    }

    @Override
    protected Bundle doInBackground(String... params) {

        String tel = mBundle.getString("tel");
        String country_id = mBundle.getString("country_id");
        String nickname = mBundle.getString("nickname");
        String captcha = mBundle.getString("captcha");
        String password = mBundle.getString("password");

        // 調用手機註冊接口
        try {
            String jsonResult = ObraTixLoader.authApi.callPhoneRegister(mContext, tel, country_id, nickname, captcha, password);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putString("request", jsonResult);

        } catch (ObraTixExceptionCode e) {

            int errorCode = e.mCode;
            String errorMsg = e.getMessage();
            // Failures carry the error code and either the exception message (code -1) or the
            // mapped message for that code; no access key is written.
            setBundleFail(errorCode, errorCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode));
        }

        return mBundle;
    }
}
