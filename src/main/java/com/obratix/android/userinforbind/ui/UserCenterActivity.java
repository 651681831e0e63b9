/*
 * Shows the signed-in account's user centre and routes to its bind, change-phone and
 * change-password screens. Each onResume fetches the bind state on the HTTP executor, and
 * showBindInfor lays out the entries from it. The change-password path needs sendSmsCode to
 * succeed and store smsData before nextStep passes the ticket and the typed code on. bindInforData
 * and smsData are shared between these steps on the main thread, and a static open count decides
 * in onDestroy when the game is told the centre has closed.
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

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.userinforbind.view.CaptchaTextView;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 用户中心: shows the account's nickname and bound phone and opens the bind, change-phone and
 * change-password screens. Changing the password first checks a code sent to the bound phone.
 */
public class UserCenterActivity extends GlobalBaseActivity implements View.OnClickListener {
    /**
     * User centres open now. The bind screens open a new one on success without closing the
     * first, so the game is told of the close only when the last one goes.
     */
    private static int openCount;

    private TextView nickNameTv, phoneTv, verifyTipTv;
    private Button bindPhoneBtn, changePhoneBtn, changePwdBtn, netStep;
    private View verifyLayout;
    private EditText captchaEt;
    private CaptchaTextView captchaTextView;

    /** The latest bind state; null until the first reply. */
    private BindInforData bindInforData;
    /** Set by a successful send to the bound phone; its ticket goes to the change-password screen. */
    private SmsData smsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With one centre open, a rotation runs the old instance's onDestroy (1 to 0) before the
        // new onCreate (0 to 1), which is why onDestroy also checks isChangingConfigurations.
        openCount++;
        // The layout, views and strings are found by resource name through ResourceUtil at run
        // time.
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_user_center"));
        initView();
        initEvent();
    }

    private void initView() {
        nickNameTv = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_nickname"));
        phoneTv = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_phone"));
        bindPhoneBtn = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_bind_phone"));
        changePhoneBtn = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_change_phone"));
        changePwdBtn = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_change_pwd"));
        verifyLayout = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_verify_layout"));
        verifyTipTv = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_verify_tip"));
        captchaEt = findViewById(ResourceUtil.getId(mContext, "gs_id_et_captcha"));
        captchaTextView = findViewById(ResourceUtil.getId(mContext, "gs_id_ct_captcha_gain"));
        netStep = findViewById(ResourceUtil.getId(mContext, "gs_id_net_button"));

        // The entries depend on the bind state, so they stay hidden until it arrives.
        bindPhoneBtn.setVisibility(View.GONE);
        changePhoneBtn.setVisibility(View.GONE);
        changePwdBtn.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
    }

    private void initEvent() {
        // One listener serves all five views; onClick tells them apart by identity.
        bindPhoneBtn.setOnClickListener(this);
        changePhoneBtn.setOnClickListener(this);
        changePwdBtn.setOnClickListener(this);
        captchaTextView.setOnClickListener(this);
        netStep.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so this covers the first load too.
        super.onResume();
        // Also on the way back from the screens opened here, which change the bind state.
        loadUserInfor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends what sendSmsCode started on the captcha view, as showBindInfor also does when the
        // phone changes.
        captchaTextView.shutdown();
        // Example: a centre opens a bind screen that opens a second centre, so the count is 2.
        // Closing the second gives 1 and no callback; closing the first gives 0, and the game is
        // told.
        openCount--;
        // Every way out ends here; a rotation's re-creation is not a close.
        if (openCount == 0 && !isChangingConfigurations() && ObraTix.getInstance() != null) {
            ObraTix.getInstance().userCenterCallback();
        }
    }

    @Override
    public void onClick(View v) {
        // bindInforData is not null here, because the three entries become visible only in
        // showBindInfor, after it has been set.
        if (v == bindPhoneBtn) {
            // Without a password the bind screen goes on to set nickname and password.
            Intent intent = new Intent(mContext, UserInformationBindPhoneAct.class);
            intent.putExtra("emptyPwd", bindInforData.isEmptyPwd());
            startActivity(intent);
        } else if (v == changePhoneBtn) {
            startActivity(new Intent(mContext, UserInformationChangeBindTelActivity.class));
        } else if (v == changePwdBtn) {
            // The change-password entry toggles the code area. Hiding the area keeps the sent
            // ticket and the typed code, so reopening it continues where the user stopped.
            if (verifyLayout.getVisibility() == View.VISIBLE) {
                verifyLayout.setVisibility(View.GONE);
            } else {
                String format = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_change_pwd_sms_tip"));
                // The tip format is filled with the bound phone's display name.
                verifyTipTv.setText(String.format(format, bindInforData.getTelDisplayName()));
                verifyLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == captchaTextView) {
            sendSmsCode();
        } else if (v == netStep) {
            nextStep();
        }
    }

    /**
     * Shows the bind state: the bind entry without a phone, the change entries with one.
     */
    private void showBindInfor(BindInforData data) {
        // Another phone (changed meanwhile) makes a code sent to the old one useless.
        if (bindInforData != null && !TextUtils.equals(bindInforData.getTel(), data.getTel())) {
            smsData = null;
            captchaTextView.shutdown();
            captchaEt.setText("");
            verifyLayout.setVisibility(View.GONE);
        }
        // Assigned after the comparison above, which needs the old value; on the first load the
        // old value is null and nothing is reset.
        bindInforData = data;

        String nickName = data.getNickName();
        // An empty or missing nickname falls back to the stored username.
        if (TextUtils.isEmpty(nickName)) {
            UserParcelable user = new UserModel(mContext).getUserinfo();
            nickName = user.username;
        }
        nickNameTv.setText(nickName);

        // A null tel and an empty tel both count as unbound, so the bind entry shows and the
        // change entries hide.
        boolean bound = !TextUtils.isEmpty(data.getTel());
        if (bound) {
            phoneTv.setText(data.getTelDisplayName());
        } else {
            phoneTv.setText(ResourceUtil.getStringId(mContext, "gs_string_phone_not_bound"));
            // The code area serves only the change-password path, which needs a bound phone.
            verifyLayout.setVisibility(View.GONE);
        }
        bindPhoneBtn.setVisibility(bound ? View.GONE : View.VISIBLE);
        changePhoneBtn.setVisibility(bound ? View.VISIBLE : View.GONE);
        changePwdBtn.setVisibility(bound ? View.VISIBLE : View.GONE);
    }

    private void loadUserInfor() {
        // The token is read from storage on every load, so the next resume uses a refreshed token.
        final String accessToken = new UserModel(mContext).getUserinfo().access_token;

        // The progress dialog is closed in onPostExecute on every path.
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        // Runs on the SDK's HTTP executor. doInBackground turns every handled failure into a
        // result with a non-zero code, so onPostExecute has only three cases: null, code 0, or an
        // error to show.
        new AsyncTask<Void, String, BindInforData>() {

            @Override
            protected BindInforData doInBackground(Void... params) {
                try {
                    return ObraTixLoader.authApi.getUserInfor(mContext, accessToken);
                } catch (ObraTixExceptionCode apie) {
                    // An API error keeps its own code: mCode 5 gives code 5 with the SDK's text
                    // for 5, and mCode -1 keeps the exception's message. Network failures become
                    // code -1 with the check-network text.
                    return new BindInforData(apie.mCode, messageOf(apie));
                } catch (HttpException | IOException e) {
                    e.printStackTrace();
                    return new BindInforData(-1, getResources().getString(BSGameSDKR.string.obratix_please_check_net));
                }
            }

            @Override
            protected void onPostExecute(BindInforData result) {
                DialogUtil.dismissDialog();
                // null is possible only if getUserInfor itself returns null.
                if (result == null) {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                } else if (result.getCode() == 0) {
                    showBindInfor(result);
                } else {
                    ToastUtil.showCustomToast(mContext, result.getMessage());
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /**
     * Code -1 keeps the exception's own text; other codes get the SDK's text.
     */
    private static String messageOf(ObraTixExceptionCode apie) {
        // Every exception that reaches either task is logged here before its message is chosen.
        LogUtils.printExceptionStackTrace(apie);
        return apie.mCode != -1 ? ObraTixExceptionCode.getErrorMessage(apie.mCode) : apie.getMessage();
    }

    /**
     * Sends a change-password code (type 2) to the bound phone.
     */
    private void sendSmsCode() {
        // Read on the main thread before the task starts, so a reload that replaces bindInforData
        // in the meantime cannot change the request.
        final int countryId = bindInforData.getCountryId();
        final String tel = bindInforData.getTel();

        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
        new AsyncTask<Void, String, SmsData>() {

            @Override
            protected SmsData doInBackground(Void... params) {
                try {
                    return ObraTixLoader.authApi.sendSmsCode(mContext, 2, countryId, tel);
                } catch (ObraTixExceptionCode apie) {
                    return new SmsData(apie.mCode, messageOf(apie));
                } catch (HttpException | IOException e) {
                    e.printStackTrace();
                    return new SmsData(-1, getResources().getString(BSGameSDKR.string.obratix_please_check_net));
                }
            }

            @Override
            protected void onPostExecute(SmsData result) {
                DialogUtil.dismissDialog();
                if (result == null) {
                    ToastUtil.showCustomToast(mContext, mContext.getString(BSGameSDKR.string.obratix_server_return_error));
                    return;
                }
                // Every reply is reported, failures included, before success is checked.
                if (collectApi != null)
                    collectApi.userInforModuleTracrDate("sms_send", result.code, result.getMesssage(), "change_pwd");
                if (result.getCode() == 0) {
                    // Only a success replaces smsData, so a failed resend keeps the earlier ticket
                    // usable.
                    smsData = result;
                    captchaTextView.start();
                } else {
                    ToastUtil.showCustomToast(mContext, result.getMesssage());
                }
            }
        }.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    /**
     * The typed code and the ticket go to the change-password screen, which sends both with the
     * new password.
     */
    private void nextStep() {
        String smsCode = captchaEt.getText().toString();
        // The typed code is checked before the ticket: with neither present, the user is first
        // asked to type the code.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showCustomToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_input_verification_code")));
            return;
        }
        // smsData is null until a send succeeds, and it is cleared when the bound phone changes.
        if (smsData == null) {
            ToastUtil.showCustomToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_get_sms_code_first")));
            return;
        }
        Intent intent = new Intent(mContext, UserInformationChangePwdActivity.class);
        // The code is not verified here, and this screen stays open underneath the change-password
        // screen.
        intent.putExtra("ticket", smsData.getSmsTicket());
        intent.putExtra("sms_code", smsCode);
        startActivity(intent);
    }
}
