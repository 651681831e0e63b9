/*
 * Performs a channel-based login in the background, covering access key, Google code or refresh
 * token, and Apple auth code inputs, all read from the caller's bundle and passed to one auth API
 * call. Success stores the returned auth under "auth". Server errors, I/O errors and HTTP errors
 * each become a failure entry, so the listener always receives a result.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class AuthLoginTask extends BaseTask {

    public AuthLoginTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        super(context, mTaskCallBackListener, mBundle);
    }

    @Override
    protected Bundle doInBackground(String... params) {

        String channelUserId = mBundle.getString("channel_user_id");
        String accessKey = mBundle.getString("access_key");
        int channelType = mBundle.getInt("channel_type");
        String google_code = mBundle.getString("google_code");
        String google_refresh_token = mBundle.getString("refresh_token");
        String apple_auth_code = mBundle.getString("apple_auth_code");
        // apple_type defaults to 2 when the key is absent, whereas channel_type above falls back
        // to Bundle's default of 0.
        int apple_type = mBundle.getInt("apple_type", 2);
        // A missing access key is sent as an empty string rather than null.
        if (accessKey == null) {
            accessKey = "";
        }

        // 调用API登录
        try {
            ObraTixAuth mObraTixAuth = ObraTixLoader.authApi.callGetMyInfo(mContext, channelUserId, accessKey, google_code, google_refresh_token, channelType, apple_auth_code, apple_type, null);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putParcelable("auth", mObraTixAuth);
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);

            int errorCode = e.mCode;
            String errorMsg = e.getMessage();
            // The three-argument form also writes the exception's access key under "access_key",
            // overwriting the value that was read as input.
            setBundleFail(errorCode, errorCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode), e.getAccessKey());
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
            // 检查网络错误
            setBundleFail(1, mContext.getResources().getString(BSGameSDKR.string.obratix_please_check_net));
        } catch (HttpException e) {
            LogUtils.printExceptionStackTrace(e);
            // 检查网络错误
            setBundleFail(1, mContext.getResources().getString(BSGameSDKR.string.obratix_please_check_net));
        }

        return mBundle;
    }
}
