/*
 * Binds a phone number and password to a tourist account in the background, reading tel,
 * country_id, captcha, access_key and pwd from the caller's bundle.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class TouristBindTask extends BaseTask {

    public TouristBindTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        super(context, mTaskCallBackListener, mBundle);
    }

    @Override
    protected Bundle doInBackground(String... params) {

        String tel = mBundle.getString("tel");
        String country_id = mBundle.getString("country_id");
        String captcha = mBundle.getString("captcha");
        String access_key = mBundle.getString("access_key");
        // The password is read from "pwd", while RegTelTask and ResetPwdTask read "password".
        String password = mBundle.getString("pwd");

        // 调用游客绑定手机接口
        try {
            boolean isSuccess = ObraTixLoader.authApi.callTouristBind(mContext, tel, country_id, captcha, access_key, password);
            // Success means only that no exception was thrown; the API's boolean is stored
            // separately under "result".
            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putBoolean("result", isSuccess);

        } catch (ObraTixExceptionCode e) {

            int errorCode = e.mCode;
            String errorMsg = e.getMessage();

            String errorString = e.mCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode);

            // Uses the two-argument form, so the input access_key entry is left untouched on
            // failure.
            setBundleFail(errorCode, errorString);
        }

        return mBundle;
    }
}
