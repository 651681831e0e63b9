/*
 * Loads the stored tourist from TouristUserModel, fills CoreModel's statics from the launching
 * extras, then builds a bind form. The dial code picked from the popup, the phone, the SMS code
 * and the password go through ApiHelper. The SMS button starts its countdown only after a send
 * succeeds. Every exit answers ObraTixHelper under the caller's CallingPid before finishing,
 * except a bind in pay mode, which hands the same extras to PayHelper so the pay screen answers
 * instead.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Country;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.CheckUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PopLayoutHelper;
import com.obratix.android.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tourist's screen: the stored tourist, and a form that binds it to a phone number and
 * password. "intent" says who waits on "CallingPid":
 * - "tourist" (after a tourist auto-login): the login; entering the game, closing or a bind
 *   answers it with the tourist, in the login screen's tourist reply shape.
 * - "touristpay" (pay refused a tourist, -15): the pay; after a bind the pay screen takes over
 *   with the same extras, closing answers it with a cancel.
 */
public class TouristActivity extends BaseActivity {

    /**
     * Key under which ObraTixHelper.answer delivers this screen's reply to the waiting call.
     */
    private int callingpid;
    /**
     * The launching extras, kept whole so a pay-mode bind can pass them on unchanged to PayHelper.
     */
    private Bundle bundle;
    /**
     * True only when the intent extra is exactly "touristpay"; any other or missing value means
     * the login path.
     */
    private boolean forPay;
    /**
     * Read once in onCreate; its uid, nickname, access_token and expire_in feed the display, the
     * bind request and the reply.
     */
    private TouristUserParceable mTouristUser;

    private TextView telCode;
    private EditText editTel, editCaptcha, editPassword;
    /**
     * Counts down on the obtain button after a successful SMS send, and is cancelled in onDestroy.
     */
    private CountDownTimer obtainCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no ObraTix instance the screen closes before any layout or extras are read, and no
        // reply is sent.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_tourist"));

        bundle = getIntent().getExtras();
        callingpid = bundle.getInt("CallingPid");
        forPay = "touristpay".equals(bundle.getString("intent"));
        // CoreModel's statics are overwritten with the caller's app, channel, server, merchant and
        // keys before any request leaves this screen.
        CoreModel.appId = bundle.getString("appId");
        CoreModel.channel = bundle.getString("channel");
        CoreModel.serverId = bundle.getString("serverId");
        CoreModel.merchantId = bundle.getString("merchantId");
        CoreModel.key = bundle.getString("key");
        CoreModel.appKey = bundle.getString("appKey");

        mTouristUser = new TouristUserModel(mContext).getTouristUserinfo();
        initView();
    }

    private void initView() {
        // In pay mode the title is the bind title and the tip is BSGameSDKR's
        // obratix_error_value60 string; otherwise the tourist title and bind tip are used.
        showTitle(ResourceUtil.getStringId(mContext, forPay ? "obratix_tourist_bind_title" : "obratix_tourist_title"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closing();
            }
        });

        TextView name = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_name"));
        name.setText(getString(ResourceUtil.getStringId(mContext, "obratix_tourist_account_label")) + touristName());
        TextView tip = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_tip"));
        tip.setText(forPay ? BSGameSDKR.string.obratix_error_value60
                : ResourceUtil.getStringId(mContext, "obratix_tourist_bind_tip"));

        telCode = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_code"));
        editTel = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_tel"));
        editCaptcha = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_captcha"));
        editPassword = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_password"));
        Button btnObtain = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_obtain"));
        Button btnBind = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_bind"));
        Button btnEnter = findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_enter"));

        findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_code_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTelCode();
            }
        });

        // The timer is built here but started only in doGetPhoneCaptcha's success callback.
        obtainCountDownTimer = new CheckUtils.EditCountDownTimer(btnObtain);
        btnObtain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUtils.checkFormTel(mContext, editTel)) {
                    doGetPhoneCaptcha();
                }
            }
        });
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUtils.checkFormReg(mContext, editTel, editCaptcha, editPassword, true)) {
                    doBind();
                }
            }
        });

        // Entering as a tourist is offered only on the login path; a pay caller must bind or
        // close.
        if (forPay) {
            btnEnter.setVisibility(View.GONE);
        } else {
            btnEnter.setVisibility(View.VISIBLE);
            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerTourist();
                }
            });
        }
    }

    private String touristName() {
        // An empty or null nickname falls back to the uid, e.g. uid 10023 is shown as "10023".
        return TextUtils.isEmpty(mTouristUser.nickname) ? String.valueOf(mTouristUser.uid) : mTouristUser.nickname;
    }

    /** The dial codes of AreaDefault.mCountries, as on the login screen. */
    private void showTelCode() {
        PopLayoutHelper popLayoutHelper = new PopLayoutHelper(this);
        List<String> dataList = new ArrayList<>();
        for (Country country : AreaDefault.mCountries) {
            dataList.add("+" + country.getCountry_id());
        }
        popLayoutHelper.setData(new SimpleAdapter(dataList, this), new PopLayoutHelper.SelectCallBack() {
            @Override
            public void onCallBack(Object o, int pos) {
                telCode.setText((String) o);
            }
        });
        // The popup is anchored to the phone row; picking a row writes its text, such as "+886",
        // into telCode.
        popLayoutHelper.showPopLayout(findViewById(ResourceUtil.getId(mContext, "obratix_id_tourist_tel_layout")), null);
    }

    /** The country's list id for the dial code shown, as the server takes it. */
    private String countryId() {
        // Strips the plus and maps the number through AreaDefault.getId: "+886" becomes 886, and
        // the id returned for 886 is sent as text.
        String code = telCode.getText().toString().replace("+", "");
        return String.valueOf(AreaDefault.getId(Integer.parseInt(code)));
    }

    private void doGetPhoneCaptcha() {
        String tel = editTel.getText().toString().trim();
        // The captcha and reset flag go as empty fields; the toast and countdown run only on
        // success, so a failed send leaves the button free to retry.
        ObraTixLoader.apiHelper.doGetPhoneCaptcha(tel, "", countryId(), "",
                new SimpleTaskCallBackListener(mContext) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        ToastUtil.showCustomToast(mContext,
                                BSGameSDKR.string.obratix_already_send_verification_code);
                        obtainCountDownTimer.start();
                    }
                });
    }

    private void doBind() {
        String tel = editTel.getText().toString().trim();
        String captcha = editCaptcha.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        // All three fields are trimmed; the tourist's own access token identifies the account
        // being bound.
        ObraTixLoader.apiHelper.doToursitBind(tel, countryId(), captcha, mTouristUser.access_token, password,
                new SimpleTaskCallBackListener(mContext) {
                    @Override
                    public void onSuccess(Bundle result) {
                        // A false result leaves the screen open with the form as it was.
                        if (result.getBoolean("result")) {
                            onBindSuccess();
                        }
                    }
                });
    }

    private void onBindSuccess() {
        ToastUtil.showCustomToast(mContext, ResourceUtil.getStringId(mContext, "gs_string_user_bind_success"));
        if (forPay) {
            // 绑定后继续支付: the pay screen answers the same CallingPid
            PayHelper.intentPayment4Tourist(this, bundle);
            // This screen finishes without answering, so the caller's single reply comes from the
            // pay screen.
            finish();
        } else {
            answerTourist();
        }
    }

    /** Answers the waiting login with the stored tourist, as the login screen's tourist reply. */
    private void answerTourist() {
        // The reply always reports success ("1") with the stored tourist; username and nickname
        // carry the same display name.
        String uid = String.valueOf(mTouristUser.uid);
        JSONObject result = new JSONObject();
        try {
            result.put("result", "1");
            result.put("uid", uid);
            result.put("username", touristName());
            result.put("nickname", touristName());
            result.put("access_token", mTouristUser.access_token);
            result.put("expire_times", String.valueOf(mTouristUser.expire_in));
            // The tourist's access token is its refresh token too
            result.put("refresh_token", mTouristUser.access_token);
        } catch (JSONException e) {
            // A failed put is only logged, so the reply still goes out with whatever fields were
            // set before it.
            LogUtils.printExceptionStackTrace(e);
        }
        // The answer is given before finish, so the waiting call has its reply by the time the
        // screen closes.
        ObraTixHelper.answer(callingpid, result.toString());
        finish();
    }

    /** Close and back: the login gets the tourist, the pay a cancel. */
    private void closing() {
        // The pay caller gets result -1 with error_code 1000 and the localized pay-cancel text as
        // error_msg; the login caller is never cancelled and always receives the tourist.
        if (forPay) {
            ObraTixHelper.answer(callingpid, "{result:-1,error_code:1000,error_msg:"
                    + getString(BSGameSDKR.string.obratix_user_pay_cancel) + "}");
            finish();
        } else {
            answerTourist();
        }
    }

    @Override
    public void onBackPressed() {
        closing();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown from updating the button after the screen is gone.
        if (obtainCountDownTimer != null) {
            obtainCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * One text row per entry, e.g. the "+886" dial codes of a PopLayoutHelper list.
     */
    public static class SimpleAdapter extends PopLayoutHelper.PopLayoutAdapter {

        private final List<String> dataList;
        private final Context context;

        public SimpleAdapter(List<String> dataList, Context context) {
            this.dataList = dataList;
            this.context = context;
        }

        @Override
        protected List<?> getDataList() {
            return dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows are plain strings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; simple_list_item_1 inflates to a single TextView,
            // which is what makes the casts hold.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
            }
            row.setText(dataList.get(position));
            return row;
        }
    }
}
