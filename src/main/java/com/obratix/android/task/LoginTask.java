/*
 * Logs in with account and password in the background and falls back to a locally cached account
 * when the network fails. Server-side errors are reported as failures with the exception's access
 * key. On an HTTP or I/O exception the cached user list is consulted; a matching account and
 * password yields a success built from the cache, and a LoginCheckedThread is started with the
 * same credentials. Only when no cached match exists does the network failure message reach the
 * listener.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.LoginCheckedThread;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class LoginTask extends BaseTask {

    public LoginTask(Context context, TaskCallBackListener mTaskCallBackListener, Bundle mBundle) {
        super(context, mTaskCallBackListener, mBundle);
    }

    @Override
    protected Bundle doInBackground(String... params) {

        String account = mBundle.getString("username");
        String password = mBundle.getString("pwd");
        String uid = mBundle.getString("uid");
        String accessKey = mBundle.getString("access_key");

        // 調用API登錄
        try {
            ObraTixAuth mObraTixAuth = ObraTixLoader.authApi.callLogin(mContext, account, password, uid, accessKey);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            mBundle.putParcelable("auth", mObraTixAuth);
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);

            int errorCode = e.mCode;
            String errorMsg = e.getMessage();
            // Code -1 keeps the exception's own message and other codes are mapped. The
            // exception's access key replaces the input "access_key" entry.
            setBundleFail(errorCode, errorCode == -1 ? errorMsg : ObraTixExceptionCode.getErrorMessage(errorCode), e.getAccessKey());
        } catch (HttpException e) {
            // 網絡異常時嘗試用本地緩存的賬號信息登錄
            UserinfoCache userinfoCache = new UserinfoCacheModel(mContext).getUserinfoCache();
            LogUtils.d("userinfocache---", userinfoCache.mUserinfoList.toString());
            // The cache must be non-empty and hold an entry for the typed account whose stored
            // password equals the typed one; anything else falls through to the network failure.
            if (userinfoCache.mUserinfoList.size() > 0) {
                UserParcelable usercache = userinfoCache.mUserinfoList.get(account);
                if (usercache != null && usercache.password.equals(password)) {
                    // threadDismiss runs before the static mLoginCheckedThread reference is
                    // replaced, so the previously started thread is handled before it loses its
                    // reference.
                    ThreadManager.threadDismiss();
                    ThreadManager.mLoginCheckedThread = new LoginCheckedThread(mContext, usercache, uid, accessKey);
                    ThreadManager.mLoginCheckedThread.start();

                    // Returning here skips the failure write below, so the listener gets onSuccess
                    // with an auth object merged from the cached user.
                    ObraTixAuth sdkAuth = ObraTixAuth.mergeMyUserinfoCacheWithUser(usercache);
                    mBundle.putInt(CODE, REQUEST_SUCCESS);
                    mBundle.putParcelable("auth", sdkAuth);
                    return mBundle;
                }
            }
            LogUtils.printExceptionStackTrace(e);
            setBundleFail(1, mContext.getResources().getString(BSGameSDKR.string.obratix_please_check_net));

        } catch (IOException e) {
            // 網絡異常時嘗試用本地緩存的賬號信息登錄
            UserinfoCache userinfoCache = new UserinfoCacheModel(mContext).getUserinfoCache();
            LogUtils.d("userinfocache---", userinfoCache.mUserinfoList.toString());
            // Mirrors the HttpException branch exactly, so both kinds of network failure get the
            // same cache fallback.
            if (userinfoCache.mUserinfoList.size() > 0) {
                UserParcelable usercache = userinfoCache.mUserinfoList.get(account);
                if (usercache != null && usercache.password.equals(password)) {
                    ThreadManager.threadDismiss();
                    ThreadManager.mLoginCheckedThread = new LoginCheckedThread(mContext, usercache, uid, accessKey);
                    ThreadManager.mLoginCheckedThread.start();

                    ObraTixAuth sdkAuth = ObraTixAuth.mergeMyUserinfoCacheWithUser(usercache);
                    mBundle.putInt(CODE, REQUEST_SUCCESS);
                    mBundle.putParcelable("auth", sdkAuth);
                    return mBundle;
                }
            }
            // 沒有可用的緩存賬號，提示網絡不穩定
            LogUtils.printExceptionStackTrace(e);
            // Error code 1 with the check-network message matches what the HttpException branch
            // reports.
            setBundleFail(1, mContext.getResources().getString(BSGameSDKR.string.obratix_please_check_net));
        }

        return mBundle;
    }
}
