/*
 * Fetches the country list in the background; only the success code is written to the bundle,
 * nothing from the call itself. On failure the message is a localized location-failure string
 * followed by the error text.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.BSGameSDKR;

public class GetCountryListTask extends BaseTask {

    public GetCountryListTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        super(context, mTaskCallBackListener, mBundle);
    }

    @Override
    protected Bundle doInBackground(String... params) {
        // 调用获取国家列表接口
        try {
            ObraTixLoader.authApi.callGetCountry(mContext);

            mBundle.putInt(CODE, REQUEST_SUCCESS);

        } catch (ObraTixExceptionCode e) {
            int errorCode = e.mCode;
            String errorMsg = e.getMessage();

            // Code -1 appends the exception message; any other code appends the message mapped for
            // it.
            String errorString = mContext.getResources().getString(BSGameSDKR.string.obratix_get_location_failed) + (errorCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode));
            setBundleFail(errorCode, errorString);
        }

        return mBundle;
    }
}
