/*
 * Runs Apple sign-in by launching AppleLoginActivity for a result, optionally after a licence
 * agreement screen, then sends the returned auth code to the backend through doAuthLogin. A click
 * bound by bindLogin goes through goAgreementOrNot, either straight to doAppleLogin or through the
 * licence check. The host must forward onActivityResult into handleLoginResult, which handles
 * request code APPLE_SIGN_IN and the licence code 2215. The backend outcome goes to the shared
 * PendIntentInterface with channel type 4.
 */
package com.obratix.android.login.loginImp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.activity.AppleLoginActivity;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.login.interfaces.IFgoGameLogin;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public class AppleLoginImp implements IFgoGameLogin {

    private FragmentActivity mActivity;
    private static final int GOOGLE_SIGN_IN_ERROR_HANDLE = 10010;
    private static final int APPLE_SIGN_IN = 10011;
    private boolean isSignOut = true;
    private boolean isInit = false;
    private boolean isNeedWait = false;
    /**
     * Channel 4 is sent to the backend and to both callbacks, and matches the Apple code that
     * ThirdpartyLogin.signOut uses.
     */
    private final int channel_type = 4;
    private ThirdpartyLogin.PendIntentInterface mNeedDo; // 登录前及成功失败后的回调
    private GoogleSignInClient mGoogleApiClient;

    public AppleLoginImp(FragmentActivity activity, ThirdpartyLogin.PendIntentInterface pendI) {
        this.mNeedDo = pendI;
        this.mActivity = activity;
    }

    @Override
    public void init(FragmentActivity activity) {
        if (!isInit) {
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

        // A switch of 1 requires the licence flow, 0 logs in directly, and any other value makes
        // the click do nothing.
        int isCheck = Utils.getSwitchOfAgreement(mActivity);

        if(isCheck == 1){
            checkAppleToAgreeLicense(2215);
        }else if(isCheck == 0){
            doAppleLogin();
        }
    }

    private void doAppleLogin() {
        // The before-login callback runs before the activity is started, so the host is told
        // before the Apple screen appears.
        mNeedDo.doBeforeLogin();
        Intent intent = new Intent(mActivity, AppleLoginActivity.class);
        mActivity.startActivityForResult(intent, APPLE_SIGN_IN);

    }

    private void needWait(){

        long startTime = System.currentTimeMillis();
        long waitTime = 0;

        while (isNeedWait && waitTime < 3000L) {
            SystemClock.sleep(200L);
            long endTime = System.currentTimeMillis();
            waitTime = endTime - startTime;
        }

    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == APPLE_SIGN_IN) {

            // Only RESULT_OK reads the code and token from data; any other result, such as the
            // user backing out, dismisses the dialog and shows the cancel toast.
            if (resultCode == Activity.RESULT_OK) {
                // The "code" extra goes to doAuthLogin as the Apple auth code.
                handleSignInResult(data.getStringExtra("code"), data.getStringExtra("id_token"));
            }else{
                DialogUtil.dismissDialog();
                ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_oauth_login_cancel));
            }

            return true;

        }else if(requestCode == 2215){

            // 2215 is the licence screen's result for this provider: 1202 means accepted and login
            // continues, 1203 shows an error toast, and other codes are consumed with no action.
            if (resultCode == 1202) {

                doAppleLogin();

            } else if (resultCode == 1203) {

                ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_error_value3));
            }
            return true;
        }else {
            return false;
        }
    }

    /**
     * 注销操作
     */
    @Override
    public void signOut() {


    }

    /**
     * 登录之后处理结果
     */
    private void handleSignInResult(String authCode, String id_token) {

        isSignOut = false;
        isNeedWait = false;

        // Only the auth code and channel 4 identify the user here; both callbacks pass the backend
        // Bundle on unchanged.
        ObraTixLoader.apiHelper.doAuthLogin("", "", "",
                "", channel_type, authCode, 2, new SimpleTaskCallBackListener(mActivity) {
                    @Override
                    public void onSuccess(Bundle callBack) {
                        mNeedDo.doAfterLoginSuccess(callBack, channel_type);
                    }

                    @Override
                    public void onFailed(Bundle callBack) {
                        mNeedDo.doAfterLoginFail(callBack, channel_type);
                    }
                });
    }

    private void checkAppleToAgreeLicense(final int requestCode){

        // If the licence was already accepted, login starts at once; otherwise the licence
        // activity opens with the same request code, so its answer comes back through the 2215
        // branch.
        if(Utils.checkAgreeLicense(mActivity,requestCode)){

            doAppleLogin();

        }else{

            Utils.skip2LicenseActivity(mActivity,requestCode);
        }

    }

}
