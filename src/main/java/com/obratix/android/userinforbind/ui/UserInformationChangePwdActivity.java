/*
 * Sets a new password using a ticket and SMS code taken from the launching `Intent`. `onCreate`
 * reads those extras, binds the two password fields and wires the single button. A click checks
 * that both fields are filled and identical, then calls `resetPwd` on
 * `ObraTixLoader.httpExecutorService`. The result is reported to `collectApi`, and code 0 shows a
 * success toast and opens `UserCenterActivity`. Errors are mapped to messages the same way as in
 * the other user-information screens.
 */
package com.obratix.android.userinforbind.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * <p>
 * 修改密码
 * </p>
 */
public class UserInformationChangePwdActivity extends GlobalBaseActivity implements View.OnClickListener {
    private Button netStep;
    private EditText newPwd, confirmPwd;
    /**
     * Read once from the "ticket" and "sms_code" extras. They are null if the extras are absent
     * and are passed unchanged to `resetPwd`.
     */
    private String ticket, smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_change_pwd"));
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            ticket = intent.getStringExtra("ticket");
            smsCode = intent.getStringExtra("sms_code");
        }
    }

    private void initView() {
        netStep = findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        newPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_et_new_pwd"));
        confirmPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_et_new_pwd_confirm"));
    }

    private void initEvent() {
        // Only the next button gets this listener, so `onClick` treats every click as a submit.
        netStep.setOnClickListener(this);
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Final so the background task can capture it.
        final String pwd = newPwd.getText().toString();
        String pwdConfirm = confirmPwd.getText().toString();
        // The emptiness check runs first, so two empty fields show the hint rather than the
        // mismatch message.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
            String str = getString(ResourceUtil.getStringId(this, "gs_string_bind_phone_password_hint"));
            ToastUtil.showCustomToast(mContext, str);
        } else if (pwd.equals(pwdConfirm)) {
            DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);

            new AsyncTask<Void, String, CommonResult>() {

                @Override
                protected CommonResult doInBackground(Void... params) {
                    try {
                        return ObraTixLoader.authApi.resetPwd(mContext, ticket, smsCode, pwd);
                    } catch (ObraTixExceptionCode obraTixExceptionCode) {
                        LogUtils.printExceptionStackTrace(obraTixExceptionCode);
                        int code = obraTixExceptionCode.mCode;
                        String msg = obraTixExceptionCode.getMessage();
                        // Code -1 keeps the exception's message; other codes use the mapped error
                        // text.
                        if (obraTixExceptionCode.mCode != -1) {
                            msg = ObraTixExceptionCode.getErrorMessage(code);
                        }
                        LogUtils.d(msg);
                        return new CommonResult(obraTixExceptionCode.mCode, msg);
                    } catch (HttpException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String please_check_net = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    return new CommonResult(-1, please_check_net);
                }

                @Override
                protected void onPostExecute(CommonResult commonResult) {
                    DialogUtil.dismissDialog();
                    if (commonResult != null) {
                        if (collectApi != null)
                            collectApi.userInforModuleTracrDate("sms_reset_pwd", commonResult.code, commonResult.getMesssage());
                        // On code 0 it toasts and opens the user center while leaving this
                        // activity on the stack.
                        if (commonResult.getCode() == 0) {
                            String str = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_change_pwd_success"));
                            ToastUtil.showCustomToast(mContext, str);
                            Intent intent = new Intent(UserInformationChangePwdActivity.this, UserCenterActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showCustomToast(mContext, commonResult.getMesssage());
                        }
                    } else {
                        ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                    }
                }
            }.executeOnExecutor(ObraTixLoader.httpExecutorService);
        } else {
            String str = getString(ResourceUtil.getStringId(this, "gs_string_two_pwd_is_different"));
            ToastUtil.showCustomToast(mContext, str);
        }
    }
}
