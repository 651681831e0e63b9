/*
 * Runs the screen where a signed-in user rebinds their phone: they pick a dial code from a
 * dropdown, request an SMS code, then submit that code. initView seeds the selected country, and
 * the dropdown callback updates `countryId` and `currentCountry`. `sendSmsCode` sends `countryId`
 * and the typed number on `ObraTixLoader.httpExecutorService`. On success it stores the returned
 * `SmsData` and starts the captcha countdown. `nextStep` later sends that stored ticket, the typed
 * code and the saved access token through `sendSmsBind`, and opens `UserCenterActivity` when the
 * result code is 0. Both requests map failures to a `code`/message pair, report them to
 * `collectApi` and show a toast.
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
 * <p>
 * 修改绑定的手机
 * </p>
 */
public class UserInformationChangeBindTelActivity extends GlobalBaseActivity implements GSDrowdownWindow.ListItemSelectListener,
        View.OnClickListener {
    /**
     * Root layout; clicking anywhere on it closes the dial-code dropdown.
     */
    private View rootView;
    private GSDrowdownWindow gsDrowdownWindow;
    private TextView telSuffix;
    private LinearLayout telcodell;
    private Button netStep;
    protected EditText mEtTel, captchaEt;
    private CaptchaTextView captchaTextView;

    /**
     * Set only by a successful `sendSmsCode`. It stays null until then, so `nextStep` submits an
     * empty ticket if no code was requested.
     */
    protected SmsData smsData;
    /**
     * Holds `Country.getId()`, not the dial code shown in `telSuffix`; this id is what
     * `sendSmsCode` sends.
     */
    private int countryId;
    /**
     * Used to highlight the current row each time the dropdown opens; stays null when the country
     * list is empty.
     */
    private Country currentCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_change_bind"));
        initView();
        initEvent();
    }

    private void initView() {
        gsDrowdownWindow = findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        telSuffix = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_tel_suffix"));
        rootView = findViewById(ResourceUtil.getId(mContext, "gs_user_infor_verify_root"));
        telcodell = findViewById(ResourceUtil.getId(mContext, "gs_id_input_tel_ll"));
        netStep = findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));
        mEtTel = findViewById(ResourceUtil.getId(mContext, "gs_id_et_tel"));
        captchaTextView = findViewById(ResourceUtil.getId(this, "gs_id_ct_captcha_gain"));
        captchaEt = findViewById(ResourceUtil.getId(this, "gs_id_et_captcha"));


        // Gives the dropdown its own `ArrayList` rather than `AreaDefault.mCountries` itself.
        final List<Country> countryList = new ArrayList<>(AreaDefault.mCountries);

        gsDrowdownWindow.setData("+", countryList);
        // 设置默认国家代码
        if (countryList.size() > 0) {
            // Defaults to the first entry. With an empty list nothing is selected and `countryId`
            // stays 0.
            telSuffix.setText("+" + countryList.get(0).getCountry_id());
            currentCountry = countryList.get(0);
            countryId = currentCountry.getId();

            // Overrides the first-entry default with the entry whose dial code is 886, if present.
            // For example, a list `[+1, +886]` ends with `+886` selected. The return just ends
            // `initView`, since nothing follows the loop.
            for (Country value : countryList) {
                if (value.getCountry_id() == 886) {
                    telSuffix.setText("+886");
                    currentCountry = value;
                    countryId = value.getId();
                    return;
                }
            }
        }
    }

    /**
     * One listener serves all four views; `onClick` tells them apart by reference equality.
     */
    private void initEvent() {
        gsDrowdownWindow.setListItemSelectListener(this);
        telcodell.setOnClickListener(this);
        rootView.setOnClickListener(this);
        netStep.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * 下拉列表选择区号
     *
     * @param country 选择的国家
     */
    @Override
    public void onItemSelect(Country country) {
        // 将弹窗关闭
        if (gsDrowdownWindow != null)
            gsDrowdownWindow.setVisibility(View.GONE);
        // Shows the dial code but stores the country's id, matching how `initView` sets the
        // default.
        telSuffix.setText("+" + country.getCountry_id());
        currentCountry = country;
        countryId = country.getId();
    }

    @Override
    public void onClick(View v) {
        if (v == telcodell) { // 点击电话区号
            if (gsDrowdownWindow != null) {
                // Toggles the dropdown: a click while it is visible hides it, otherwise it opens
                // with the current country highlighted.
                if (gsDrowdownWindow.getVisibility() == View.VISIBLE) {
                    gsDrowdownWindow.setVisibility(View.GONE);
                } else {
                    if (currentCountry != null)
                        gsDrowdownWindow.setSelectColor(currentCountry.getId());
                    gsDrowdownWindow.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == rootView) { // 点击根布局区域
            if (gsDrowdownWindow != null) {
                gsDrowdownWindow.setVisibility(View.GONE);
            }
        } else if (v == netStep) { // 下一步
            nextStep();
        } else if (v == captchaTextView) { // 获取验证码
            sendSmsCode();
        }

    }

    /**
     * 下一步验证
     */
    protected void nextStep() {
        // The phone field is only checked for being non-empty here; the bind request itself
        // carries the ticket and code, not the number.
        String phone = mEtTel.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            String str = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, str);
            return;
        }

        final String smsCode = captchaEt.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            String str = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_input_verification_code"));
            ToastUtil.showCustomToast(mContext, str);
            return;
        }

        // Falls back to an empty ticket when no code was sent yet; the request still goes out and
        // the server result decides the outcome.
        String smsTicket = "";
        if (smsData != null) {
            smsTicket = smsData.smsTicket;
        }

        // Access token of the stored user, or an empty string when no user info is saved.
        UserParcelable userParcelable = new UserModel(mContext).getUserinfo();
        String accessToken = "";
        if (userParcelable != null) {
            accessToken = userParcelable.access_token;
        }

        // Final copies so the anonymous `AsyncTask` below can capture them.
        final String finalAccessKey = accessToken;
        final String finalSmsTicket = smsTicket;

        // The progress dialog is dismissed in `onPostExecute` on every path, because
        // `doInBackground` always returns a result or the API's value.
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String, CommonResult>() {

            @Override
            protected CommonResult doInBackground(Void... params) {
                try {
                    // Passes the ticket, typed code and token; the last three arguments are empty
                    // strings.
                    return ObraTixLoader.authApi.sendSmsBind(mContext, finalAccessKey, finalSmsTicket, smsCode, "", "", "");
                } catch (ObraTixExceptionCode obraTixExceptionCode) {
                    LogUtils.printExceptionStackTrace(obraTixExceptionCode);
                    // Code -1 keeps the exception's own message; any other code is replaced by the
                    // text `getErrorMessage` maps to it.
                    int code = obraTixExceptionCode.mCode;
                    String msg = obraTixExceptionCode.getMessage();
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
                String sms = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                return new CommonResult(-1, sms);
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                DialogUtil.dismissDialog();
                if (result != null) {
                    // Reports every finished attempt, success or failure, under the "sms_bind"
                    // event tagged "change_bind".
                    if (collectApi != null)
                        collectApi.userInforModuleTracrDate("sms_bind", result.code, result.getMesssage(), "change_bind");
                    // Code 0 means success: it toasts and opens `UserCenterActivity` without
                    // finishing this screen.
                    if (result.getCode() == 0) {
                        String str = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_bind_success"));
                        ToastUtil.showCustomToast(mContext, str);
                        Intent intent = new Intent(mContext, UserCenterActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showCustomToast(mContext, result.getMesssage());
                    }
                } else {
                    // Reached only when the API call itself returned null.
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);

    }

    private void sendSmsCode() {
        // Final so the background task can capture it; an empty number stops before any dialog or
        // request.
        final String telNumber = mEtTel.getText().toString();
        if (TextUtils.isEmpty(telNumber)) {
            String str = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_input_telephone"));
            ToastUtil.showCustomToast(mContext, str);
            return;
        }

        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String, SmsData>() {

            @Override
            protected SmsData doInBackground(Void... params) {
                try {
                    // Sends the id from the dropdown selection, not the displayed `+` dial code.
                    return ObraTixLoader.authApi.sendSmsCode(mContext, 3, countryId, telNumber);
                } catch (ObraTixExceptionCode obraTixExceptionCode) {
                    LogUtils.printExceptionStackTrace(obraTixExceptionCode);
                    int code = obraTixExceptionCode.mCode;
                    String msg = obraTixExceptionCode.getMessage();
                    if (obraTixExceptionCode.mCode != -1) {
                        msg = ObraTixExceptionCode.getErrorMessage(code);
                    }
                    LogUtils.d(msg);
                    // Errors are wrapped in `SmsData` so `onPostExecute` handles success and
                    // failure through one type.
                    return new SmsData(obraTixExceptionCode.mCode, msg);
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String please_check_net = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                return new SmsData(-1, please_check_net);
            }

            @Override
            protected void onPostExecute(SmsData result) {
                DialogUtil.dismissDialog();
                if (result != null) {
                    if (collectApi != null)
                        collectApi.userInforModuleTracrDate("sms_send", result.code, result.getMesssage(), "change_bind");
                    // On success the result is kept for `nextStep`'s ticket and the countdown
                    // starts. A failure leaves any earlier `smsData` in place.
                    if (result.getCode() == 0) {
                        smsData = result;
                        if (captchaTextView != null)
                            captchaTextView.start();
                    } else {
                        ToastUtil.showCustomToast(mContext, result.getMesssage());
                    }
                } else {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);

    }
}
