/*
 * Account deletion screen. The user must type a confirmation keyword before the destroy-user API
 * is called in the background, using the tourist access token if a tourist is logged in, else the
 * regular user's token. On a server code of 0 it logs the matching account out and reports result
 * 1 with the voucher number. Any other outcome only shows a toast and leaves the screen open for
 * another try. Backing out reports result -1 with error code 7000 instead. Both outcomes go
 * through finishing, which is the only place the activity finishes itself.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * Account deletion screen. Its outcome is stored in ObraTixHelper.resultMap under the caller's
 * pid, and any thread waiting on that pid's lock is woken.
 */
public class DestroyUserActivity extends Activity {
    /**
     * Key under which the result and the waiting lock are looked up; read from the "CallingPid"
     * extra in onCreate.
     */
    private int callingpid;
    private Bundle mBundle;
    private EditText gsAccountDeleteKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BSGameSDKR.layout.obratix_activity_delete_user);
        gsAccountDeleteKey = findViewById(BSGameSDKR.id.gs_account_delete_key);
        mBundle = getIntent().getExtras();
        callingpid = mBundle.getInt("CallingPid");
    }


    /**
     * Reports a cancellation exactly as the back button does.
     */
    public void back(View view) {
        onCancel();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the activity; onCancel still stores the cancel
        // result and wakes the waiter afterwards.
        super.onBackPressed();
        onCancel();
    }

    public void submit(View view) {


        // The input must equal the localized keyword string exactly: the match is case-sensitive
        // and nothing is trimmed, so a trailing space fails.
        String keyword = gsAccountDeleteKey.getText().toString();
        if (!keyword.equals(getResources().getString(BSGameSDKR.string.obratix_delete_role_keyword))) {
            ToastUtil.showCustomToast(this, getString(BSGameSDKR.string.obratix_please_input_revoke_apply));
            return;
        }
        // Both login states are read once on the UI thread and captured as finals for the task;
        // the tourist check takes priority over the regular login.
        final TouristUserParceable tourist = new TouristUserModel(this).getTouristUserinfo();
        final UserParcelable user = new UserModel(this).getUserinfo();
        final boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(tourist);
        final boolean isLogined = ObraTixLoader.utils.checkIsLogined(this);
        DialogUtil.showProgress(this, null,
                BSGameSDKR.string.obratix_loading, true, false);

        new AsyncTask<Void, String, DestroyUserEntity>() {

            @Override
            protected DestroyUserEntity doInBackground(Void... params) {
                // Set only by the two network catches; success and ObraTixExceptionCode both
                // return early, so the code after the catches runs only when one of them assigned
                // this.
                Exception netError;
                try {
                    // Stays empty when neither kind of login is detected, and the empty token is
                    // still sent.
                    String access_token = "";
                    if (isTouristLogined) {
                        access_token = tourist.access_token;
                    } else if (isLogined) {
                        access_token = user.access_token;
                    }
                    DestroyUserEntity userEntity = ObraTixLoader.authApi.callDestroyUser(
                            DestroyUserActivity.this, access_token);

                    LogUtils.d("userEntity", userEntity.toString());

                    return userEntity;
                } catch (ObraTixExceptionCode e) {

                    LogUtils.printExceptionStackTrace(e);
                    final int errorCode = e.mCode;
                    String errorMsg = e.getMessage();
                    if (e.mCode != -1) {
                        errorMsg = ObraTixExceptionCode
                                .getErrorMessage(errorCode);
                    }
                    LogUtils.d(errorMsg);
                    // A code of -1 marks a local failure; onPostExecute shows its message as a
                    // toast and keeps the screen open.
                    return new DestroyUserEntity(-1, errorMsg);

                } catch (HttpException e1) {

                    netError = e1;
                } catch (IOException e2) {

                    netError = e2;
                }
                //手机网络异常，服务器请求失败。
                netError.printStackTrace();
                String errorMsg = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                return new DestroyUserEntity(-1, errorMsg);

            }

            @Override
            protected void onPostExecute(DestroyUserEntity userEntity) {

                // The dialog is dismissed before branching, so it closes on every outcome.
                DialogUtil.dismissDialog();

                if (userEntity != null) {

                    // Only code 0 counts as success; any other code shows the server's message and
                    // does not finish the activity.
                    if (userEntity.getCode() == 0) {
                        if (isTouristLogined) {
                            ObraTixLoader.utils
                                    .loginoutTourist(DestroyUserActivity.this);
                        } else if (isLogined) {
                            // Removes the cached entry stored under this username before logging
                            // the user out.
                            UserinfoCacheModel cache = new UserinfoCacheModel(
                                    DestroyUserActivity.this);
                            cache.removeCacheWithUname(user.username, user);
                            ObraTixLoader.utils
                                    .loginoutUser(DestroyUserActivity.this);
                        }
                        ToastUtil.showCustomToast(
                                DestroyUserActivity.this,
                                getString(BSGameSDKR.string.obratix_revoke_success));

                        // Finishing happens only here on the success path, after the toast has
                        // been queued.
                        onSuccess(userEntity.getVoucher_no());
                    } else {
                        ToastUtil.showCustomToast(DestroyUserActivity.this,
                                userEntity.getMessage());
                    }
                } else {
                    ToastUtil.showCustomToast(
                            DestroyUserActivity.this,
                            getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);


    }


    /**
     * Produces {"result":1,"voucher_no":...} for the waiting caller.
     */
    private void onSuccess(String voucher_no) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", 1);
            jsonObject.put("voucher_no", voucher_no);

        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        finishing(jsonObject);
    }


    private void onCancel() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", -1);
            // 7000 is the error code this screen uses for a user cancellation.
            jsonObject.put("error_msg", getResources().getString(BSGameSDKR.string.obratix__destroy_user_cancel));
            jsonObject.put("error_code", 7000);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        finishing(jsonObject);
    }

    /**
     * The result is stored before the lock is notified, so a woken thread finds it in resultMap.
     * If no lock is registered for the pid, synchronizing on null throws a NullPointerException,
     * which the catch absorbs, and finish still runs.
     */
    protected void finishing(JSONObject jsonObject) {
        if (jsonObject != null) {
            ObraTixHelper.resultMap.put(callingpid, jsonObject.toString());
        }
        Integer lock = ObraTixHelper.lockMap.get(callingpid);
        try {
            // notifyAll must be called while holding the lock's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
