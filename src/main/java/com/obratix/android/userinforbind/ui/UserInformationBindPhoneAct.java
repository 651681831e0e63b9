/*
 * Binds a phone number to the logged-in account through SMS verification, after the user picks a
 * country dial code and types the number. The intent extra "emptyPwd" chooses the flow: initView
 * sets the page up for it and onClick dispatches on it. With the extra set, the captcha row is
 * hidden, and the button requests a code and then hands the number, country id and SMS result to
 * UserInformationBindThirdPartyAct. Without it, the user requests a code here, types it, and
 * submitBind sends it with the stored ticket. Both network calls run as AsyncTasks on
 * ObraTixLoader.httpExecutorService behind a progress dialog, and smsData carries the SMS ticket
 * from the code request to the later bind.
 */
package com.obratix.android.userinforbind.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.Country;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.userinforbind.view.CaptchaTextView;
import com.obratix.android.userinforbind.view.GSDrowdownWindow;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 用户信息--绑定手机--输入手机号码页面
 */
public class UserInformationBindPhoneAct extends GlobalBaseActivity implements GSDrowdownWindow.ListItemSelectListener, View.OnClickListener {


    /**
     * The verification code the user types; only submitBind reads it, in the flow where the
     * captcha row is visible.
     */
    protected EditText captchaEt;

    private GSDrowdownWindow gsDrowdownWindow;
    private TextView telSuffix;
    private View rootView;
    private LinearLayout telcodell;
    private RelativeLayout captchaRe;
    private Button netStep;
    //用户输入的手机号码
    protected EditText mEtTel;
    /**
     * Clicking this view requests a code; its countdown is started only after a request succeeds
     * in the in-page flow, and it is shut down in onDestroy.
     */
    private CaptchaTextView captchaTextView;//计算时间

    /**
     * The country shown in the prefix label and highlighted in the dropdown; it stays null if
     * AreaDefault.mCountries is empty.
     */
    private Country currentCountry;
    /**
     * The country's getId() value, not its dial code from getCountry_id(); this id is what
     * sendSmsCode sends and what goes to the next page as "country_id". It stays 0 when no country
     * is selected.
     */
    private int countryId;
    /**
     * Holds the last successful SMS result of the in-page flow, so its ticket can go into
     * submitBind; it is null until such a request succeeds.
     */
    protected SmsData smsData;
    /**
     * True means the two-page flow (code request, then nickname and password on the next page);
     * false means binding directly on this page.
     */
    private boolean isEmptyPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_user_infor_bind_phone"));
        // initData must run before initView, because initView reads isEmptyPwd to decide which
        // flow to lay out.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives false, which selects the in-page bind flow.
            isEmptyPwd = intent.getBooleanExtra("emptyPwd", false);
        }
    }

    private void initView() {
        gsDrowdownWindow = findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        telSuffix = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_tel_suffix"));
        rootView = findViewById(ResourceUtil.getId(mContext, "gs_user_infor_bind_phone_root"));
        telcodell = findViewById(ResourceUtil.getId(mContext, "gs_id_input_tel_ll"));
        captchaRe = findViewById(ResourceUtil.getId(mContext, "gs_id_rl_tel_captcha"));
        netStep = findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        mEtTel = findViewById(ResourceUtil.getId(mContext, "gs_id_et_tel"));
        captchaEt = findViewById(ResourceUtil.getId(mContext, "gs_id_et_captcha"));
        captchaTextView = findViewById(ResourceUtil.getId(mContext, "gs_id_ct_captcha_gain"));

        // The dropdown receives its own list object, not AreaDefault.mCountries itself.
        List<Country> countryList = new ArrayList<>(AreaDefault.mCountries);
        String prefix = "+";
        gsDrowdownWindow.setData(prefix, countryList);
        // The first entry is selected by default and is then overridden by the first entry whose
        // dial code is 886. For example, with [+1, +886, +852] the page shows "+886" and countryId
        // is that entry's id. An empty list leaves the label unset.
        if (countryList.size() > 0) {
            telSuffix.setText(prefix + countryList.get(0).getCountry_id());
            currentCountry = countryList.get(0);
            countryId = currentCountry.getId();
            for (Country country : countryList) {
                if (country.getCountry_id() == 886) {//台湾
                    telSuffix.setText("+886");
                    currentCountry = country;
                    countryId = currentCountry.getId();
                    break;
                }
            }
        }
        // The captcha row and the button label follow the flow: "next" when the code is checked on
        // the next page, "submit" when it is entered here.
        if (isEmptyPwd){
            captchaRe.setVisibility(View.GONE);
            String name = mContext.getString(ResourceUtil.getStringId(mContext,"obratix_next"));
            netStep.setText(name);
        }else {
            captchaRe.setVisibility(View.VISIBLE);
            String name = mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_bind_phone_submit"));
            netStep.setText(name);
        }
    }


    private void initEvent() {
        // Every tap on this page is routed through the single onClick, which tells views apart by
        // identity.
        gsDrowdownWindow.setListItemSelectListener(this);
        telcodell.setOnClickListener(this);
        rootView.setOnClickListener(this);
        netStep.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
    }

    @Override
    public void back(View view) {
        // Closing the page ends the flow without a bind; any running countdown is stopped by
        // onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        //用户直接点back 返回键时，验证码记时器还在继续计时，因此需要在onDestroy 中停掉。
        super.onDestroy();
        switchCaptcha(false);
    }

    @Override
    public void onClick(View v) {
        // Tapping the dial-code row toggles the dropdown; when opening it, the current country is
        // highlighted by its id first.
        if (v == telcodell) {
            if (gsDrowdownWindow != null) {
                if (gsDrowdownWindow.getVisibility() == View.VISIBLE) {
                    gsDrowdownWindow.setVisibility(View.GONE);
                } else {
                    //点击telcodell 需要高亮显示
                    if (currentCountry != null) {
                        gsDrowdownWindow.setSelectColor(currentCountry.getId());
                    }
                    gsDrowdownWindow.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == rootView) {
            // A tap anywhere on the root view closes the dropdown if it is open.
            if (gsDrowdownWindow != null) {
                gsDrowdownWindow.setVisibility(View.GONE);
            }
        } else if (v == netStep) {
            // One button serves both flows; isEmptyPwd picks a code request plus navigation, or
            // the bind request.
            if (isEmptyPwd){
                nextStep();
            }else {
                submitBind();
            }
        } else if (v == captchaTextView) {
            // false keeps the user on this page: on success the ticket is stored and the countdown
            // starts.
            sendSmsCode(false);
        }
    }


    /**
     * 控制计时器变换文字及开始和关闭计时器
     *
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

    // 选中条目时被回调
    @Override
    public void onItemSelect(Country country) {
        if (gsDrowdownWindow != null) {
            gsDrowdownWindow.setVisibility(View.GONE);
        }
        // The label shows the dial code, while countryId takes the internal id that the requests
        // use.
        telSuffix.setText("+" + country.getCountry_id());
        currentCountry = country;
        countryId = country.getId();
    }


    protected void nextStep() {
        // Sends a code and, only if the request succeeds, opens the next page; on failure a toast
        // is shown and the user stays here.
        sendSmsCode(true);
    }

    protected void goToThirdPartyAct(String tel, SmsData smsData) {
        // These extra keys must match the ones read in UserInformationBindThirdPartyAct.initData.
        // A non-empty ticket there makes that page start its countdown without sending a new code.
        Intent intent = new Intent(mContext, UserInformationBindThirdPartyAct.class);
        intent.putExtra("tel", tel);
        intent.putExtra("country_id", countryId);

        intent.putExtra("code", smsData.getCode());
        intent.putExtra("messsage", smsData.getMesssage());
        intent.putExtra("ticket", smsData.getSmsTicket());
        startActivity(intent);
    }

    /**
     * 从本界面直接提交手机绑定请求，无需填写邮箱和昵称
     *
     * 成功则进入个人中心
     */
    protected void submitBind() {
        //一、客户端校验
        //D：检查手机号输入是否正确
        if (TextUtils.isEmpty(mEtTel.getText().toString())) {
            String string_tip_please_input_tel = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, string_tip_please_input_tel);
            return;
        }
        //D：取出验证码
        final String smsCode = captchaEt.getText().toString();
        //D ToastUtil：输入框中验证码为空 ，吐司  提示输入验证码
        if (TextUtils.isEmpty(smsCode)) {
            String string_tip_input_verification_code = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_input_verification_code"));
            ToastUtil.showCustomToast(mContext, string_tip_input_verification_code);
            return;
        }
        //D：从全局变量 smsData 中取值    取出 短信凭证（验证码有效）
        String smsTicket_temp = "";
        // If no code request has succeeded on this page, smsData is null and an empty ticket is
        // sent.
        if (smsData != null) {
            smsTicket_temp = smsData.smsTicket;
        }
        final String smsTicket = smsTicket_temp;
        //从全局变量 UserModel 中取出 accesssToken
        final UserModel model = new UserModel(mContext);
        // The access token comes from the stored user info and is empty when no user is stored.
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
                    // The last three fields are empty in this flow; the third-party page passes a
                    // nickname and password in the last two.
                    return ObraTixLoader.authApi.sendSmsBind(
                            mContext,
                            accessToken, smsTicket, smsCode,
                            "", "", ""
                    );

                } catch (ObraTixExceptionCode apie) {
                    LogUtils.printExceptionStackTrace(apie);
                    int error_code = apie.mCode;
                    String message = apie.getMessage();
                    // The code -1 keeps the exception's own message; any other code is replaced by
                    // the message mapped from that code.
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

                // A null result can only come from sendSmsBind returning null itself.
                if (result != null) {
                    if (collectApi != null) {
                        // The outcome is tracked with the "bind" tag before the code is checked,
                        // so both success and failure are reported.
                        collectApi.userInforModuleTracrDate("sms_bind", result.code, result.getMesssage(), "bind");
                    }
                    // On success the page opens the user center and finishes; any other code shows
                    // the server or network message and leaves the form as it is.
                    if (result.getCode() == 0) {//成功返回码等于0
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
    private void sendSmsCode(final boolean goToThirdParty) {
        //1.客户端判断 手机号是否为空
        final String tel = mEtTel.getText().toString();
        if (TextUtils.isEmpty(tel)) {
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
                SmsData smsData = null;
                try {
                    // The local smsData shadows the field; the field is only assigned in
                    // onPostExecute, on the UI thread. The value 1 is passed to the API unchanged.
                    smsData = ObraTixLoader.authApi.sendSmsCode(mContext, 1, countryId, tel);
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
                // Reached only when no exception is thrown, so this is the API's own return value,
                // which may be null.
                return smsData;
            }

            @Override
            protected void onPostExecute(SmsData result) {
                //D：关闭 loading
                DialogUtil.dismissDialog();
                if (result != null) {
                    if (collectApi != null) {
                        collectApi.userInforModuleTracrDate("sms_send", result.code, result.getMesssage(), "bind");
                    }
                    if (result.getCode() == 0) {
                        // In forward mode the result goes to the next page in the intent, and
                        // neither the field nor the countdown here is touched.
                        if (goToThirdParty) {
                            goToThirdPartyAct(tel, result);
                        }else {
                            smsData = result;
                            switchCaptcha(true);
                        }
                    } else {//请求失败，给予提示
                        // Any non-zero code, including -1 for network failures, shows its message
                        // and starts no countdown.
                        ToastUtil.showCustomToast(mContext, result.getMesssage());
                    }
                } else {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }

            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }
}
