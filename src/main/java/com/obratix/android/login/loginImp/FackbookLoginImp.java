/*
 * Runs Facebook login through the Facebook SDK's LoginManager, sends the resulting user id and
 * access token to the backend, and logs out the current Facebook session. SDK setup and callback
 * registration wait for init, which doFaceBookLogin and signOut both call first, so nothing is
 * registered until the first login or sign-out. Login results reach the registered callback only
 * when the host forwards onActivityResult here. The licence screen's result uses request code
 * 2213, and outcomes go to the shared PendIntentInterface with channel type 2.
 */
package com.obratix.android.login.loginImp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.login.interfaces.IFgoGameLogin;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FackbookLoginImp implements IFgoGameLogin {

    private FragmentActivity mActivity;
    private boolean isInit = false;
    /**
     * Created once in init and null before that; handleLoginResult uses its null state to tell
     * whether the SDK callback exists yet.
     */
    private CallbackManager callbackManager;
    private final int channel_type = 2;
    private ThirdpartyLogin.PendIntentInterface mNeedDo; // 登录前及成功失败后的回调

    public FackbookLoginImp(FragmentActivity activity, ThirdpartyLogin.PendIntentInterface pendI) {
        this.mNeedDo = pendI;
        this.mActivity = activity;
    }

    @Override
    public void init(FragmentActivity activity) {
        if (!isInit) {
            // init fb login
            if (!FacebookSdk.isInitialized()) {
                // The SDK is initialized only when no other code has already done so, since
                // LoginManager needs it.
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            }
            callbackManager = CallbackManager.Factory.create();
            // The callback is registered on the LoginManager singleton, so a second registration
            // would deliver each result twice; the isInit flag below prevents that.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (loginResult != null) {

                        // The access token supplies both the Facebook user id and the token string
                        // sent with channel 2.
                        ObraTixLoader.apiHelper.doAuthLogin(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), "", "", channel_type, "", 2,
                                new SimpleTaskCallBackListener(mActivity) {
                                    @Override
                                    public void onSuccess(Bundle callBack) {
                                        mNeedDo.doAfterLoginSuccess(callBack, channel_type);
                                    }

                                    @Override
                                    public void onFailed(Bundle callBack) {
                                        mNeedDo.doAfterLoginFail(callBack, channel_type);
                                    }
                                });
                    } else {
                        ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_oauth_facebook_login_fail));
                    }
                }

                @Override
                public void onCancel() {
                    ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_oauth_login_cancel));
                }

                @Override
                public void onError(FacebookException error) {
                    ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_oauth_facebook_login_fail));
                    LogUtils.printExceptionStackTrace(error);
                    // After an error, signOut logs out any session whose token is still valid.
                    signOut();
                }
            });
            // 防止重复init LoginCallBack
            isInit = true;
        }
    }

    @Override
    public void bindLogin(View view) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAgreementOrNot();
            }
        });
    }

    private void goAgreementOrNot(){

        int isCheck = Utils.getSwitchOfAgreement(mActivity);

        // Licence switch 1 goes through the check with code 2213, 0 logs in directly, and other
        // values do nothing.
        if(isCheck == 1){
            checkFaceBookToAgreeLicense(2213);
        }else if(isCheck == 0){
            doFaceBookLogin();
        }
    }

    private void doFaceBookLogin() {
        // init must run before logInWithReadPermissions so the callback above is registered when
        // the result arrives; the permissions requested are public_profile and email.
        init(mActivity);
        mNeedDo.doBeforeLogin();
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data) {
        // Once init has run, every result but the licence's is forwarded here and false is
        // returned, so ThirdpartyLogin also passes it on to the Apple handler.
        if (callbackManager != null && requestCode != 2213) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            // 不拦截，其他平台仍可处理此结果
            return false;
        }else{

            // For licence result 2213, 1202 continues to login and 1203 shows an error toast.
            if(requestCode == 2213){

                if (resultCode == 1202) {

                    doFaceBookLogin();

                } else if (resultCode == 1203) {

                    ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_error_value3));
                }
                return true;
            }else {
                // Before init has run the callback manager is null, so any code other than 2213
                // lands here and is left to the other handlers.
                return false;
            }

        }
    }

    /**
     * 注销操作
     */
    @Override
    public void signOut() {
        // init makes sure the SDK is initialized before the access token is read.
        init(mActivity);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logout is skipped when there is no token or it has expired.
        if (accessToken != null && !accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }
    }

    public void checkFaceBookToAgreeLicense(int requestCode){

        // If the licence was already accepted, login starts now; otherwise the licence activity
        // opens with 2213, and its answer returns through handleLoginResult.
        if(Utils.checkAgreeLicense(mActivity,requestCode)){

            doFaceBookLogin();

        }else{

            Utils.skip2LicenseActivity(mActivity,requestCode);
        }

    }
}
