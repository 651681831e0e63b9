/*
 * Resets a password in the background from tel, country_id, captcha and the new password held in
 * the caller's bundle.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class ResetPwdTask extends BaseTask {
    public ResetPwdTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        super(context, mTaskCallBackListener, mBundle);
    }

    protected Bundle doInBackground(String... params) {
        String tel = this.mBundle.getString("tel");
        String country_id = this.mBundle.getString("country_id");
        String captcha = this.mBundle.getString("captcha");
        String password = this.mBundle.getString("password");

        try {
            boolean isSuccess = ObraTixLoader.authApi.callResetPwd(this.mContext, tel, country_id, captcha, password);

            // CODE is REQUEST_SUCCESS whenever the call returns without throwing, even if it
            // returns false; the boolean itself goes under "result", so listeners must check both.
            this.mBundle.putInt(CODE, REQUEST_SUCCESS);
            this.mBundle.putBoolean("result", isSuccess);
        } catch (ObraTixExceptionCode e) {
            int errorCode = e.mCode;
            String errorMsg = e.getMessage();

            // Code -1 selects the exception's own message; any other code selects the mapped
            // message.
            String errorString = errorCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode);
            setBundleFail(errorCode, errorString);
        }

        return this.mBundle;
    }
}
