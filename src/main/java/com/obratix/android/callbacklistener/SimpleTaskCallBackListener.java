/*
 * Gives task listeners default screen feedback: a loading progress dialog on start, closing it on
 * finish, and a toast of the failure bundle's message string; subclasses supply the other
 * callbacks.
 */
package com.obratix.android.callbacklistener;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.ToastUtil;

public abstract class SimpleTaskCallBackListener implements TaskCallBackListener {

	private Context mContext;

	public SimpleTaskCallBackListener(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void onFailed(Bundle data) {
		String message = data.getString("message");
		ToastUtil.showCustomToast(mContext,message);
	}

	@Override
	public void onFinish() {
		DialogUtil.dismissDialog();
	}

	@Override
	public void onStart() {
		DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading,
				true, false);
	}

}
