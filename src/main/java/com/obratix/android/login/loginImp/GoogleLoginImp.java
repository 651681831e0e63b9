/*
 * Runs Google sign-in through GoogleSignInClient, asking for a server auth code that is sent with
 * the account id to the backend, and signs out on a background thread. A click bound by bindLogin
 * passes through the licence switch to doGoogleLogin. That method checks Play services, builds the
 * client once in init, shows a progress dialog and starts the sign-in intent, and the host
 * forwards the result to handleLoginResult. signOut and doGoogleLogin share isNeedWait, so a login
 * started while sign-out is running waits up to three seconds for it. Backend outcomes close the
 * dialog and reach PendIntentInterface with channel type 1.
 */
package com.obratix.android.login.loginImp;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.login.interfaces.IFgoGameLogin;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

public class GoogleLoginImp implements IFgoGameLogin {

    private FragmentActivity mActivity;
    private static final int GOOGLE_SIGN_IN = 10086;
    private static final int GOOGLE_SIGN_IN_ERROR_HANDLE = 10010;
    private boolean isSignOut = true;
    private boolean isInit = false;
    /**
     * Set true by signOut before its thread starts, and false once the client has signed out or a
     * login succeeds; needWait polls it.
     */
    private boolean isNeedWait = false;
    private final int channel_type = 1;
    private ThirdpartyLogin.PendIntentInterface mNeedDo;                        // 登录前及成功失败后的回调
    private GoogleSignInClient mGoogleApiClient;                         // google client

    public GoogleLoginImp(FragmentActivity activity, ThirdpartyLogin.PendIntentInterface pendI) {
        this.mNeedDo = pendI;
        this.mActivity = activity;
    }

    @Override
    public void init(FragmentActivity activity) {
        if (!isInit) {
            // The client is built against the given activity, but the server client id string is
            // read from mActivity; requestServerAuthCode is what lets getServerAuthCode return a
            // value later.
            mGoogleApiClient = GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(new Scope(Scopes.EMAIL), new Scope(Scopes.PROFILE))
                            .requestServerAuthCode(mActivity.getString(BSGameSDKR.string.server_client_id))
                            .requestEmail()
                            .build());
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

        // Switch 1 goes through the licence check with code 2212, 0 logs in directly, and other
        // values leave the click with no effect.
        if(isCheck == 1){
            checkGoogleToAgreeLicense(2212);
        }else if(isCheck == 0){
            doGoogleLogin();
        }
    }

    private void doGoogleLogin() {
        // Any status other than SUCCESS ends here with a toast that shows the numeric status code.
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (statusCode == ConnectionResult.SUCCESS) { //Google Play service 可用
            init(mActivity);
            mNeedDo.doBeforeLogin();
            // The progress dialog is posted to the UI thread and is closed later by the branches
            // of handleSignInResult.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showProgress(mActivity, null, BSGameSDKR.string.obratix_loading, true, false);
                }
            });

            // Blocks the calling thread until a pending sign-out clears isNeedWait or about three
            // seconds pass, so the sign-in intent is not started while the old session is still
            // being signed out.
            needWait();
            Intent signInIntent = mGoogleApiClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
        } else { //Google Play service 不可用
            // 提示不能进行google登录
            ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.google_api_connect_failed) + "（" + statusCode + "）");
        }
    }

    private void needWait(){

        long startTime = System.currentTimeMillis();
        long waitTime = 0;

        // Polls every 200 ms and returns at once if no sign-out is pending; if isNeedWait stays
        // true, the loop exits once 3000 ms have elapsed, after about 15 sleeps.
        while (isNeedWait && waitTime < 3000L) {
            SystemClock.sleep(200L);
            long endTime = System.currentTimeMillis();
            waitTime = endTime - startTime;
        }

    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data) {
        // The task is parsed from the result data whatever the resultCode, so a failed or
        // abandoned sign-in shows up as an unsuccessful task in handleSignInResult.
        if (requestCode == GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return true;
        }else if(requestCode == 2212){

            // 2212 is this provider's licence result: 1202 continues to login, 1203 shows an error
            // toast, and other codes are consumed.
            if (resultCode == 1202) {

                doGoogleLogin();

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
        // Set before the thread starts, so a login begun right after this call already waits in
        // needWait.
        isNeedWait = true;
        new Thread() {
            @Override
            public void run() {
                init(mActivity);
                isSignOut = false;
                // init assigns the client, so this loop normally runs once; the 300 ms retry
                // repeats only while the client is still null.
                while (!isSignOut) {
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.signOut();
                        isSignOut = true;
                    }
                    if (!isSignOut) {
                        SystemClock.sleep(300);
                    }
                }
                isNeedWait = false;
            }
        }.start();

    }

    /**
     * 登录之后处理结果
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        if (completedTask.isSuccessful()) {
            isSignOut = false;
            isNeedWait = false;
            try {
                GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
                if (acct != null) {
                    // The account id and server auth code identify the user, with channel 1; both
                    // callbacks close the progress dialog before passing on the backend Bundle.
                    ObraTixLoader.apiHelper.doAuthLogin(acct.getId(), "", acct.getServerAuthCode(), "", channel_type, "", 2,
                            new SimpleTaskCallBackListener(mActivity) {
                                @Override
                                public void onSuccess(Bundle callBack) {
                                    // 关闭dialog，执行回调
                                    DialogUtil.dismissDialog();
                                    mNeedDo.doAfterLoginSuccess(callBack, channel_type);
                                }

                                @Override
                                public void onFailed(Bundle callBack) {
                                    DialogUtil.dismissDialog();
                                    mNeedDo.doAfterLoginFail(callBack, channel_type);

                                }
                            });
                } else {
                    DialogUtil.dismissDialog();
                    ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_oauth_login_fail));
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            // An unsuccessful task closes the dialog and adds the exception message to the failure
            // toast.
            DialogUtil.dismissDialog();
            ToastUtil.showCustomToast(mActivity, mActivity.getString(BSGameSDKR.string.obratix_oauth_login_fail) + "（" + completedTask.getException().getMessage() + "）");
        }
    }

    private void checkGoogleToAgreeLicense(final int requestCode){

        // If the licence was already accepted, login starts now; otherwise the licence activity
        // opens with 2212, and its answer returns through handleLoginResult.
        if(Utils.checkAgreeLicense(mActivity,requestCode)){

            doGoogleLogin();

        }else{

            Utils.skip2LicenseActivity(mActivity,requestCode);
        }

    }


}
