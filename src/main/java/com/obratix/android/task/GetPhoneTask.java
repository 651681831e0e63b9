/*
 * Requests a phone captcha in the background using tel, country_id, captcha and reset_pwd from the
 * caller's bundle. It then writes a success code, or a failure code with a message, into that same
 * bundle for BaseTask.onPostExecute to route.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class GetPhoneTask extends BaseTask {
    public GetPhoneTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        super(context, mTaskCallBackListener, mBundle);
    }

    protected Bundle doInBackground(String... params) {
        String tel = this.mBundle.getString("tel");
        String captcha = this.mBundle.getString("captcha");
        String country_id = this.mBundle.getString("country_id");
        // reset_pwd is read as a String and passed through unchanged; a missing key yields null.
        String reset_pwd = this.mBundle.getString("reset_pwd");

        try {
            ObraTixLoader.authApi.callPhoneCaptcha(this.mContext, tel, country_id, captcha, reset_pwd);

            this.mBundle.putInt(CODE, REQUEST_SUCCESS);
        } catch (ObraTixExceptionCode e) {
            int errorCode = e.mCode;
            String errorMsg = e.getMessage();

            String errorString = errorCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode);
            setBundleFail(e.mCode, errorString);
        }

        return this.mBundle;
    }
}
