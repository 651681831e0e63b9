/*
 * Activates an account in the background: the access token and activation value are read from the
 * caller's bundle and sent to the auth API. The same bundle then comes back holding either a
 * success code with the returned auth under "auth", or a failure code and message.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

public class ActivateTask extends BaseTask {

	public ActivateTask(Context context,TaskCallBackListener mTaskCallBackListener,Bundle mBundle) {
		super(context,mTaskCallBackListener,mBundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {

		String accessKey = mBundle.getString("access_token");
		String activation = mBundle.getString("activation");

		// 调用API激活账号
		try {
			ObraTixAuth mObraTixAuth = ObraTixLoader.authApi.callActivate(mContext,accessKey, activation);

			mBundle.putInt(CODE, REQUEST_SUCCESS);
			mBundle.putParcelable("auth", mObraTixAuth);

		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int errorCode = e.mCode;
			String errorMsg = e.getMessage();
			// Code -1 keeps the exception's own message and any other code uses the mapped text;
			// both follow a fixed failure prefix.
			String errorString = "激活失敗:" + (errorCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode));
			setBundleFail(errorCode, errorString);
		}

		return mBundle;
	}
}
