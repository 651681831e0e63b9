/*
 * Completes a two-page phone bind: it shows the phone number passed by UserInformationBindPhoneAct
 * and collects the SMS code, a nickname and a password, which one request binds to the logged-in
 * account. initData rebuilds SmsData from the intent extras, so a code already sent on the
 * previous page is reused and only the countdown starts; without a ticket, a new code is requested
 * when the page opens. CheckUtils validates the form and the agreement checkbox before submitBind
 * runs. Both requests run as AsyncTasks on the shared executor, and a successful bind opens the
 * user center and finishes the page.
 */
package com.obratix.android.userinforbind.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.activity.ObraTixAgreementActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.userinforbind.view.CaptchaTextView;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.CheckUtils;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.widget.CheckBoxAgreeLayout;

import java.io.IOException;

import org.apache.http.HttpException;

//第三方绑定，绑定手机的同时提交昵称和密码
public class UserInformationBindThirdPartyAct extends GlobalBaseActivity implements View.OnClickListener {

    protected EditText captchaEt;
    protected EditText pwdEt;
    protected EditText nickNameEt;
    private TextView telTv;
    /**
     * The number comes from the intent and has no editable field here, so resends always go to the
     * same number.
     */
    private String telNumber;
    private Button netStep;
    private CaptchaTextView captchaTextView;
    /**
     * Starts as the SMS result forwarded by the previous page, and a successful resend replaces
     * it; submitBind reads its ticket.
     */
    protected SmsData smsData;
    /**
     * The country id sent with resend requests; it is 0 when the extra is missing.
     */
    private int countryId;
    private CheckBoxAgreeLayout checkBoxAgreeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_user_infor_bind_thirdparty"));
        // initData must run first, because initView decides between the countdown and a fresh
        // request from telNumber and smsData.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            telNumber = intent.getStringExtra("tel");
            countryId = intent.getIntExtra("country_id", 0);
            int code = intent.getIntExtra("code", 0);
            String messsage = intent.getStringExtra("messsage");
            String smsTicket = intent.getStringExtra("ticket");
            // SmsData is rebuilt only when a non-empty ticket arrived; otherwise it stays null and
            // initView requests a new code.
            if (!TextUtils.isEmpty(smsTicket))  {
                smsData = new SmsData(code, messsage);
                smsData.setSmsTicket(smsTicket);
            }
        }
    }

    private void initView() {
        netStep = findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        checkBoxAgreeLayout = findViewById(ResourceUtil.getId(mContext, "obratix_id_checkboxAgreeLayout_thirdparty_bind"));
        nickNameEt = findViewById(ResourceUtil.getId(mContext, "gs_id_et_nickname"));
        pwdEt = findViewById(ResourceUtil.getId(mContext, "gs_id_et_password"));
        captchaEt = findViewById(ResourceUtil.getId(mContext, "gs_id_et_captcha"));
        captchaTextView = findViewById(ResourceUtil.getId(mContext, "gs_id_ct_captcha_gain"));
        telTv = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_phone"));

        // Without a phone number, neither the countdown nor a request starts, and the label stays
        // empty.
        if (!TextUtils.isEmpty(telNumber)) {
            telTv.setText(telNumber);
            // A forwarded ticket means a code was already sent, so only the countdown starts and
            // no second SMS is sent.
            if (smsData != null && smsData.getSmsTicket() != null) {
                switchCaptcha(true);
            } else {
                sendSmsCode();
            }
        }

        // The agreement box starts checked; unchecking it makes the check in onClick block the
        // submit.
        checkBoxAgreeLayout.getmCheckBox().setChecked(true);
    }

    private void initEvent() {
        netStep.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
        checkBoxAgreeLayout.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link in the agreement row opens the agreement page on top of this one.
                Intent intent = new Intent(mContext, ObraTixAgreementActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == netStep) {
            // Validation of nickname, code, password and agreement happens only here; submitBind
            // itself checks nothing and sends whatever the fields hold.
            if (CheckUtils.checkFormThirdBing(mContext, nickNameEt, captchaEt, pwdEt, checkBoxAgreeLayout.isChecked())) {
                submitBind();
            }
        } else if (v == captchaTextView) {
            sendSmsCode();
        }
    }

    @Override
    protected void onDestroy() {
        //用户直接点back 返回键时，验证码记时器还在继续计时，因此需要在onDestroy 中停掉。
        super.onDestroy();
        switchCaptcha(false);
    }

    /**
     * 控制计时器变换文字及开始和关闭计时器
     * @param turnOn    开启为true  关闭为false
     */
    private void switchCaptcha(boolean turnOn) {
        // If the countdown view was never found, both starting and stopping do nothing.
        if (captchaTextView != null) {
            if (turnOn) {
                captchaTextView.start();
            } else {
                captchaTextView.shutdown();
            }
        }
    }


    /**
     * 提交手机绑定请求，同时提交昵称和密码
     *
     * 成功则进入个人中心
     */
    protected void submitBind() {

        //D：取出验证码（进到界面后，会主动发送验证码，并记时）
        final String smsCode = captchaEt.getText().toString();
        //D：取出昵称，密码
        final String username = nickNameEt.getText().toString();
        final String password = pwdEt.getText().toString();
        //从全局变量 smsData 中取值    取出 短信凭证（验证码有效）
        String smsTicket_temp = "";
        // The ticket is empty only if no ticket was forwarded and no resend has succeeded.
        if (smsData != null) {
            smsTicket_temp = smsData.smsTicket;
        }
        final String smsTicket = smsTicket_temp;
        //从全局变量 UserModel 中取出 accesssToken
        final UserModel model = new UserModel(mContext);
        UserParcelable userParcelable = model.getUserinfo();
        String accessKey_temp = "";
        if (userParcelable != null) {
            accessKey_temp = userParcelable.access_token;
        }
        final String accessToken = accessKey_temp;
        //D：弹出loading浮窗
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);

        //二、借助AysncTask 完成网络请求
        new AsyncTask<Void, String, CommonResult>() {

            @Override
            protected CommonResult doInBackground(Void... voids) {
                try {
                    // Unlike the direct bind, the last two fields carry the nickname and the
                    // password; the field before them stays empty.
                    return ObraTixLoader.authApi.sendSmsBind(
                            mContext,
                            accessToken, smsTicket, smsCode,
                            "", username, password
                    );

                } catch (ObraTixExceptionCode apie) {
                    LogUtils.printExceptionStackTrace(apie);
                    int error_code = apie.mCode;
                    String message = apie.getMessage();
                    // The code -1 keeps the exception's message, and other codes are mapped to
                    // their messages; network errors below also use -1.
                    if (apie.mCode != -1) {//返回服务器码的错误码，其它自定义网络码，直接走messsage
                        message = ObraTixExceptionCode.getErrorMessage(error_code);
                    }
                    LogUtils.d(message);
                    return new CommonResult(apie.mCode, message);

                } catch (HttpException | IOException e) {
                    e.printStackTrace();//网络发生错误，直接走Exception e
                    String please_check_net = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    return new CommonResult(-1, please_check_net);
                }
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                // D：关闭 loading
                DialogUtil.dismissDialog();

                if (result != null) {
                    if (collectApi != null) {
                        // Tracked with the "thrid_bind" tag, which separates this flow from the
                        // direct bind's "bind".
                        collectApi.userInforModuleTracrDate("sms_bind", result.code, result.getMesssage(), "thrid_bind");
                    }
                    // On success the user center opens and this page finishes; a failure shows the
                    // message and keeps the entered fields.
                    if (result.getCode() == 0) {
                        String string_tip_user_bind_success = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_bind_success"));
                        ToastUtil.showCustomToast(mContext, string_tip_user_bind_success);
                        Intent intent = new Intent(mContext, UserCenterActivity.class);
                        mContext.startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showCustomToast(mContext, result.getMesssage());
                    }
                } else {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }


    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        //1.客户端判断 手机号是否为空
        if (TextUtils.isEmpty(telNumber)) {
            String string_tip_please_input_tel = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, string_tip_please_input_tel);
            return;
        }

        //2.弹出进度条
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);

        //3.请求网络，发送验证码
        new AsyncTask<Void, String, SmsData>() {
            @Override
            protected SmsData doInBackground(Void... params) {
                // The local smsData shadows the field, which is assigned only in onPostExecute.
                SmsData smsData = null;
                try {
                    smsData = ObraTixLoader.authApi.sendSmsCode(mContext, 1, countryId, telNumber);
                } catch (ObraTixExceptionCode apie) {
                    LogUtils.printExceptionStackTrace(apie);
                    int error_code = apie.mCode;
                    String message = apie.getMessage();
                    if (apie.mCode != -1) {
                        message = ObraTixExceptionCode.getErrorMessage(error_code);
                    }
                    LogUtils.d(message);
                    smsData = new SmsData(apie.mCode, message);
                    return smsData;

                } catch (HttpException | IOException e) {
                    e.printStackTrace();
                    String please_check_net = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    smsData = new SmsData(-1, please_check_net);
                    return smsData;
                }
                return smsData;
            }

            @Override
            protected void onPostExecute(SmsData result) {
                //D：关闭 loading
                DialogUtil.dismissDialog();
                if (result != null) {
                    if (result.getCode() == 0) {
                        // Replacing the stored result means submitBind always uses the ticket of
                        // the most recent successful request.
                        UserInformationBindThirdPartyAct.this.smsData = result;
                        switchCaptcha(true);
                    } else {//请求失败，给予提示
                        ToastUtil.showCustomToast(mContext, result.getMesssage());
                    }
                    // Here tracking runs after the toast and uses the "bind" tag, the same tag as
                    // the code request on the first page.
                    if (collectApi != null) {
                        collectApi.userInforModuleTracrDate("sms_send", result.code, result.getMesssage(), "bind");
                    }
                } else {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
