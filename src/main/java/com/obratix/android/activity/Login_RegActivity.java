/*
 * Runs the SDK's account screens inside one activity: password login, phone registration, password
 * reset, image captcha, activation code, guest login and third-party login. Each is a pane of one
 * layout, swapped in by visibility and slide animations. Field currLayout names the pane on screen
 * and entrance names how the flow began; the show methods and onBackPressed branch on both.
 * Requests run through ObraTixLoader.apiHelper callbacks or AsyncTasks on
 * ObraTixLoader.httpExecutorService, and results that must change panes are posted to mHandler as
 * message codes. Most exits go through finishing, which files a JSON result in
 * ObraTixHelper.resultMap under the caller's pid and wakes that pid's lock.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CheckedThread;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.OneLoginCheckedThread;
import com.obratix.android.api.TouristLoginCheckedThread;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.dialog.BSRevokeRoleDialog;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.login.ThirdpartyLogin;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Country;
import com.obratix.android.model.ResetPwSwitchPreference;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.model.UsernameListModel;
import com.obratix.android.task.RevertTask;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.ObraTixTransformationMethod;
import com.obratix.android.utils.CheckUtils;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PopLayoutHelper;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import com.obratix.android.widget.SwitchImg;
import com.obratix.android.widget.UserAutoViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes its mode from the launching Intent's extras. The "intent" string picks login, register or
 * tourist_bind, and CallingPid keys the result. appId, channel, serverId, merchantId, key and
 * appKey are copied into CoreModel for the statistics calls made through CollectApi.
 */
public class Login_RegActivity extends BaseActivity {

    private EditText edit_username_login, edit_passwd_login;
    private EditText edit_activate;
    private EditText edit_username_reg, edit_passwd_reg, edit_captcha;
    private EditText edit_username_reset_pwd, edit_captcha_reset_pwd, edit_password_reset_pwd;
    private TextView registerCode, text_login_switchUser ,
            telCode, tel_code_tv;
    private Button reg_btn_next;
    private Context mContext;
    /**
     * Drives the countdown text on the registration obtain button. It is started only from
     * doGetPhoneCaptcha's success path when the phone field passed in was edit_username_reg, and
     * onDestroy cancels and nulls it.
     */
    private CheckUtils.AbsCountDownTimer btn_obtain_reg_countDownTimer;
    private CountDownTimer reset_pwd_obtain_countDownTimer;
    /**
     * Shared by the login, registration and auto-login paths: checkFormLogin, doLoginSubmit and
     * doRegTelSubmit write them, and the success and statistics callbacks read them later. A
     * callback therefore reports whatever the latest form read left here.
     */
    private String username, password, captcha;
    /**
     * Records how the activity was entered: initLogin and showLogin set ENTRANCE_FROM_LOGIN,
     * initTelReg sets ENTRANCE_FROM_REG. onBackPressed and showRegister use it to decide whether
     * the register pane is the root screen, where back cancels the activity, or was reached from
     * login, where back returns to login.
     */
    private int entrance;
    /**
     * Screen identifiers stored in currLayout and entrance. The values above 100 mark the captcha
     * pane together with the screen that opened it, so back navigation and the captcha confirm
     * button know where to return.
     */
    private final int ENTRANCE_FROM_LOGIN = 0;
    private final int ENTRANCE_FROM_REG = 1;
    private final int ENTRANCE_FROM_REG_SUBMIT = 2;
    private final int ENTRANCE_FROM_COUPON = 5;
    private final int ENTRANCE_FROM_REG_UNAME = 6;
    private final int ENTRANCE_FORM_RESET_PWD = 7;
    private final int ENTRANCE_FROM_LOGIN_TOURIST = 8;
    private final int ENTRANCE_FROM_AUTO_LOGIN_TOURIST = 9;
    private final int ENTRANCE_FROM_AUTHENTICATION = 10;
    private final int ENTRANCE_FROM_CAPTCHA_FROM_TOURIST = 101;
    private final int ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD = 103;
    private final int ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT = 104;
    private final int ENTRANCE_FROM_CAPTCHA_FROM_REG = 105;
    private final int ENTRANCE_FROM_POINT = 106;
    /**
     * Names the pane currently shown. Each show method reads it first to choose which pane slides
     * out and then overwrites it, so the old value must be read before the assignment near the end
     * of each method.
     */
    private int currLayout;

    private View loginMainLayout, loginLayout, pointLayout,
            activateLayout, oneClickLayout, registerLayout, couponLayout, captchaLayout, titleLayout,
            areaLayout,register_submitLayout;
    private View unameRegisterLayout;
    private View resetPwdLayout;
    private View authenticationLayout;
    private View register_get_captchaLayout;
    private EditText edit_nicename_reg;
    private Button determine_reset_pwd, btn_point_determine, btnReg, btnLogin;
    private ImageButton login_close, login_back;
    private ImageButton delBtn_login, delBtn_reg_username, delBtn_reg_captcha;
    private ImageButton reset_pwd_usernameDel, reset_pwd_captchaDel;
    private TextView title;
    private ImageView imgCaptcha;
    private Button btnActivate, btnSubmit, btnCaptcha,
            reset_pwd_obtain, btn_obtain_reg;
    private Animation anim_to_left, anim_from_right;
    private EditText editCaptcha;
    private TextView text_toursitLogin, text_forgetPwd;
    private ThirdpartyLogin thirdpartyLoginManager;
    private TextView txt_tel_reg;
    /**
     * Process id of the caller, read from the CallingPid extra. finishing uses it as the key in
     * ObraTixHelper.resultMap and lockMap, and showWelcome and intentTourist pass it on to
     * ObraTixHelper.
     */
    private int callingpid;
    private Bundle bundle;
    /**
     * Stored account record of the password or third-party user. initForm fills the login fields
     * from it, and the auto-login error handling clears tokens in it.
     */
    private UserModel model;
    /**
     * Last guest login result, kept so onBackPressed can deliver it again when currLayout is
     * ENTRANCE_FROM_COUPON. It stays null until onTouristLoginSuccessWithAuth sets it.
     */
    private JSONObject resultJson;
    private TextView text_other_reg;
    private TouristUserParceable mTouristUser;
    /**
     * Working copy of the stored user. Auto-login reads its token and platform, and the login and
     * registration paths stamp the typed username and password on it before the user cache is
     * saved.
     */
    private UserParcelable mUser;
    /**
     * Auth from the most recent login response. doActivateSubmit reads its access key, so every
     * flow that posts the activation message stores the unactivated auth here first.
     */
    private ObraTixAuth mBLAuth;
    private List<String> mUserList;
    private Map<String, String> mUserMap;
    private PopupWindow mUserPopupWindow;
    private UserAutoViewAdapter mUserAutoViewAdapter;
    private TouristUserModel mTouristUserModel;
    private UserinfoCache mUserinfoCache;
    private UserinfoCacheModel mUserinfoCacheModel;
    private UsernameListModel mUsernameListModel;
    /**
     * Static, so a checker thread started by one instance of the activity is still reachable from
     * the next; threadDismiss dismisses them all before a new one starts.
     */
    private static Thread mOneLoginCheckedThread, mLoginCheckedThread, mTouristLoginCheckedThread;
    private SwitchImg switchImg_username_more;

    //    统计
    private CollectApi collectApi;
    /**
     * Passed in Message.arg1 with SHOW_REVOKE_DIALOG only by userAutoLogin; showRevokeDialog then
     * returns to the login pane after the revert or the cancel. Messages built with Message.obtain
     * elsewhere leave arg1 at 0, so they get neither.
     */
    public static final int REVERT_FROM_USER_AUTO_LOG_IN = 1;

    /**
     * Message codes handled by mHandler. ENTRANCE_FROM_ACTIVATE, value 3, also serves as a message
     * code and cannot collide with these, which all start at 1001.
     */
    private static final int SHOW_CAPTCHA = 1001;
    private static final int SHOW_RESET_PWD = 1002;
    private static final int SHOW_REG = 1003;
    private static final int SHOW_REG_SUBMIT = 1004;
    private static final int ENTRANCE_FROM_ACTIVATE = 3;
    private static final int SHOW_LOGIN = 1005;
    private static final int SHOW_AUTH = 1006;
    private static final int SHOW_REVOKE_DIALOG = 1007;
    /**
     * Passed to doActivateSubmit to choose what happens after a successful activation: complete a
     * password login, save a new guest auth, or complete a stored guest's auto-login.
     */
    private static final int ACTIVATE_STATUS_LOGIN = 2001;
    private static final int ACTIVATE_STATUS_TOURIST = 2002;
    private static final int ACTIVATE_STATUS_AUTO_TOURIST = 2003;

    /**
     * Created with the looper of the thread that constructs the activity, the main thread.
     * doInBackground code and API callbacks switch panes by posting a code here instead of
     * touching views themselves.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_CAPTCHA:
                    showCaptcha();
                    break;
                case SHOW_RESET_PWD:
                    showResetPwd();
                    break;
                case SHOW_REG_SUBMIT:
                    showSubmitRegister();
                    break;
                case ENTRANCE_FROM_ACTIVATE:
                    showActivate();
                    break;
                case SHOW_LOGIN:
                    showLogin();
                    break;
                case SHOW_REVOKE_DIALOG:
                    showRevokeDialog(msg.obj , msg.arg1);
                    break;
            }
        }
    };

    /**
     * Opens the revoke dialog only when accessKey is a String; any other object, including null,
     * is ignored. On confirm, RevertTask.revertUser gets the key the dialog hands back. It also
     * gets a callback that shows the login pane, but only when from equals
     * REVERT_FROM_USER_AUTO_LOG_IN; cancelling with that origin shows the login pane at once. For
     * password or third-party login failures arg1 is 0, so the current pane stays as it is.
     */
    private void showRevokeDialog(Object accessKey, final int from) {
        if(accessKey instanceof String){
            BSRevokeRoleDialog dialog=new BSRevokeRoleDialog(this, true, (String)accessKey);
            dialog.setConfirmListener(new BSRevokeRoleDialog.DeleteRoleConfirmListener() {
                @Override
                public void onRevokeRoleConfirm(String access_key) {
                    LogUtils.d("delete");
                    new RevertTask().revertUser(Login_RegActivity.this, access_key, from == REVERT_FROM_USER_AUTO_LOG_IN ?
                            new RevertTask.RevertCallBack() {
                                @Override
                                public void onFinish() {
                                    showLogin();
                                }
                            } : null
                    );
                }

                @Override
                public void onRevokeRoleCancel() {
                    if(from == REVERT_FROM_USER_AUTO_LOG_IN){
                        showLogin();
                    }
                    LogUtils.d("delete cancle");
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK instance the activity closes before any layout is set. finishing is not
        // called, so nothing is put into resultMap and no lock is notified.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }


        setContentView(BSGameSDKR.layout.obratix_login_main);
        // Both toggles are read once here. initLogin uses isOpenTouristLogin to show or hide the
        // guest link, and isOpenNameReg decides below whether text_other_reg is shown. The field
        // defaults of true apply only until this assignment.
        isOpenTouristLogin = BSAuthApiConifg.sharedConfig().ToggleTouristRegister();
        isOpenNameReg = BSAuthApiConifg.sharedConfig().ToggleNameRegister();
        mContext = this;
        model = new UserModel(mContext);
        mUser = new UserParcelable();
        mTouristUserModel = new TouristUserModel(mContext);
        mUsernameListModel = new UsernameListModel(mContext);
        loginMainLayout = findViewById(BSGameSDKR.id.obratix_login_main);
        loginLayout = findViewById(BSGameSDKR.id.obratix_loginLayout);
        registerLayout = findViewById(BSGameSDKR.id.obratix_registerLayout);
        activateLayout = findViewById(BSGameSDKR.id.obratix_activateLayout);
        oneClickLayout = findViewById(BSGameSDKR.id.obratix_oneClickLoginLayout);
        couponLayout = findViewById(BSGameSDKR.id.obratix_couponLayout);
        captchaLayout = findViewById(BSGameSDKR.id.obratix_captchaLayout);
        titleLayout = findViewById(BSGameSDKR.id.obratix_titleLayout);
        areaLayout = findViewById(BSGameSDKR.id.obratix_areaLayout);
        unameRegisterLayout = findViewById(BSGameSDKR.id.obratix_unameRegisterLayout);
        resetPwdLayout = findViewById(BSGameSDKR.id.obratix_resetPwdLayout);
        authenticationLayout = findViewById(BSGameSDKR.id.obratix_authenticationLayout);
        pointLayout = findViewById(BSGameSDKR.id.obratix_pointLayout);
        register_submitLayout = findViewById(BSGameSDKR.id.obratix_register_submitLayout);
        register_get_captchaLayout = findViewById(BSGameSDKR.id.obratix_register_get_captchaLayout);
        login_close = findViewById(BSGameSDKR.id.obratix_title_close);
        login_back = findViewById(BSGameSDKR.id.obratix_title_back);
        title = findViewById(BSGameSDKR.id.obratix_title_content);
//        判断在登陆界面显示关闭或返回，默认进界面关闭
        login_close.setVisibility(View.VISIBLE);
        // The extras are required: bundle is used without a null check and its "intent" string is
        // compared with equals. A launch without extras, or without that key, throws here.
        bundle = getIntent().getExtras();
        callingpid = bundle.getInt("CallingPid");

        LogUtils.d("callingpid:" + callingpid);

        // One chained assignment keeps the cache model in mUserinfoCacheModel and its current
        // cache in mUserinfoCache.
        mUserinfoCache = (mUserinfoCacheModel = new UserinfoCacheModel(mContext)).getUserinfoCache();
        // For tourist_bind, the username and password from the extras are written to UserModel
        // before initLogin, so initForm reads the same record back and prefills the username. A
        // missing key yields null; the empty-string fallback applies only when reading the extras
        // throws.
        if (bundle.getString("intent").equals("tourist_bind")) {
//            游客直接道登录界面
            loginLayout.setVisibility(View.VISIBLE);
            try {
                username = bundle.getString("username");
                password = bundle.getString("password");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
                username = "";
                password = "";
            }

            UserParcelable user = new UserParcelable();
            user.username = username;
            user.password = password;
            model.putUserinfo(user);
            initLogin();
        }

        // In login mode the stored user wins over the stored guest. While either auto-login runs,
        // the main layout is hidden behind a progress dialog; the failure paths call showLogin,
        // which makes it visible again.
        if (bundle.getString("intent").equals("login")) {
            mUser = new UserModel(mContext).getUserinfo();
            mTouristUser = new TouristUserModel(mContext).getTouristUserinfo();
            LogUtils.e(mUser.toString());
            //step 1 : 如果用户信息存在,则走UserAutoLogin流程,这个流程会判断AccessKey是否过期，过不过去会走刷新流程
            if (mUser != null && !TextUtils.isEmpty(mUser.access_token)) {
                DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true,
                        false);
                loginMainLayout.setVisibility(View.GONE);
                userAutoLogin();
            }

            //step 2 游客直接走  autoTouristUserinfo
            else if (mTouristUser != null && !TextUtils.isEmpty(mTouristUser.access_token) &&
                    !TextUtils.isEmpty("" + mTouristUser.uid) && mTouristUser.is_login == true) {
                // The guest branch is reached only for a record with a non-empty token and
                // is_login true, the flag that onTouristLoginSuccessWithUser and
                // saveTouristInfoWithAuth set when they store the record.
                DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true,
                        false);
                loginMainLayout.setVisibility(View.GONE);
                autoTouristUserinfo();
            }

            //step 3 如果用户信息不存在,则直接跳/走登录界面
            else {
                loginLayout.setVisibility(View.VISIBLE);
            }
            // Runs for all three outcomes so the login pane's views and listeners exist even
            // during auto-login, since a failed auto-login falls back to showLogin and the login
            // fields.
            initLogin();
            // Must follow initLogin: initForm has just prefilled the fields from the stored user,
            // and a user switch clears them again.
            isSwitchUser = bundle.getBoolean("isSwitchUser");
            if (isSwitchUser) {
                edit_username_login.setText("");
                edit_passwd_login.setText("");
            }


        } else if (bundle.getString("intent").equals("register")) {
            // Register mode shows the phone registration pane as the first screen; the login
            // pane's views are never looked up in this mode.
            initTelReg();
        }

        // CoreModel is static. These values feed the CollectApi statistics objects created
        // throughout the login and registration callbacks.
        CoreModel.appId = bundle.getString("appId");
        CoreModel.channel = bundle.getString("channel");
        CoreModel.serverId = bundle.getString("serverId");
        CoreModel.merchantId = bundle.getString("merchantId");
        CoreModel.key = bundle.getString("key");
        CoreModel.appKey = bundle.getString("appKey");

        // Drops any result left under this pid, so the entry that finishing writes later is the
        // only one for this session.
        ObraTixHelper.resultMap.remove(callingpid);


//        手机号注册相关参数
        edit_nicename_reg = findViewById(BSGameSDKR.id.obratix_edit_nicename_reg);
        // The registration panes are wired in every mode, because showRegister can also be reached
        // from the login pane.
        reg_btn_next = findViewById(BSGameSDKR.id.obratix_id_reg_btn_next);
        txt_tel_reg = findViewById(BSGameSDKR.id.obratix_id_txt_tel_reg);
        doGetCountryList();
        edit_passwd_reg = findViewById(BSGameSDKR.id.obratix_edit_password_reg);
        edit_username_reg = findViewById(BSGameSDKR.id.obratix_edit_username_reg);
        edit_captcha = findViewById(BSGameSDKR.id.obratix_edit_captcha);
        btn_obtain_reg = findViewById(BSGameSDKR.id.obratix_id_register_obtain);
        // onTick shows whole seconds left and keeps the button unclickable; for example, 59999 ms
        // shows "59". onFinish restores the button label and clickability.
        btn_obtain_reg_countDownTimer = new CheckUtils.AbsCountDownTimer() {

            @Override
            public void onTick(long millisUntilFinished) {
                if (btn_obtain_reg != null) {
                    btn_obtain_reg.setText(millisUntilFinished / 1000 + "");
                    btn_obtain_reg.setClickable(false);
                }

            }

            @Override
            public void onFinish() {
                if (btn_obtain_reg != null) {
                    btn_obtain_reg.setClickable(true);
                    btn_obtain_reg
                            .setText(BSGameSDKR.string.obratix_obtain);
                }

            }
        };
        // Both buttons request an SMS code for edit_username_reg with an empty image captcha. The
        // obtain listener disables itself and reg_btn_next while the request runs; the next button
        // disables only itself. doGetPhoneCaptcha's onFinish re-enables both.
        btn_obtain_reg.setOnClickListener(new Log_Reg_BtnObtion_OnClickListener(
                edit_username_reg, "", STATUS_NO_RESET_PWD, btn_obtain_reg_countDownTimer,
                btn_obtain_reg, reg_btn_next));
        reg_btn_next.setOnClickListener(new Log_Reg_BtnObtion_OnClickListener(
                edit_username_reg, "", STATUS_NO_RESET_PWD, btn_obtain_reg_countDownTimer,
                reg_btn_next));
        btnSubmit = findViewById(BSGameSDKR.id.obratix_Submit_reg);
        delBtn_reg_username = findViewById(BSGameSDKR.id.obratix_register_usernameDel);
        delBtn_reg_captcha = findViewById(BSGameSDKR.id.obratix_register_captchaDel);
        scrollViewReg = findViewById(BSGameSDKR.id.obratix_register_ScrollView);
        checkBoxAgreeLayout_register_submit = findViewById(BSGameSDKR.id.obratix_id_checkboxAgreeLayout_register_submit);
        edit_captcha.addTextChangedListener(new CheckUtils.Edit_TextWatcher(
                delBtn_reg_captcha));
        edit_captcha.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(
                delBtn_reg_captcha));
        edit_captcha.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(
                edit_captcha, delBtn_reg_captcha));
        edit_username_reg.addTextChangedListener(new CheckUtils.Edit_TextWatcher(
                delBtn_reg_username));
        edit_username_reg.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(
                edit_username_reg, delBtn_reg_username));
        edit_username_reg.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(
                delBtn_reg_username));
        // Focusing the password field smooth-scrolls the registration scroll view to y = 200.
        // Leaving the field hides both delete buttons that the CheckUtils listeners manage.
        edit_passwd_reg
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            delBtn_reg_username.setVisibility(View.GONE);
                            delBtn_reg_captcha.setVisibility(View.GONE);
                        } else {
                            scrollViewReg.smoothScrollTo(0, 200);
                        }
                    }
                });

        /** 免费服务协议 */
        checkBoxAgreeLayout_register_submit.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAgreement();

            }
        });
        delBtn_reg_username.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_username_reg.setText("");
            }
        });

        delBtn_reg_captcha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_captcha.setText("");
            }
        });

        // A TransformationMethod changes only how the text is drawn; getText still returns what
        // was typed, and that is what the form check and the request read.
        ObraTixTransformationMethod lowercaseTransformation = new ObraTixTransformationMethod();
        edit_username_reg.setTransformationMethod(lowercaseTransformation);
        edit_passwd_reg.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // checkFormReg also receives the agreement checkbox state; doRegTelSubmit runs only when
        // it returns true.
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CheckUtils.checkFormReg(mContext, edit_username_reg,
                        edit_captcha, edit_passwd_reg, checkBoxAgreeLayout_register_submit.isChecked())) {
                    doRegTelSubmit();
                }
            }
        });
        text_other_reg = findViewById(BSGameSDKR.id.obratix_id_other_reg);
        // With name registration switched off the alternate link is hidden; when switched on, it
        // opens the same phone registration pane as btnReg.
        if (isOpenNameReg) {
            text_other_reg.setVisibility(View.VISIBLE);
            text_other_reg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //开启注册功能 现在展示手机号
                    showRegister();
                }
            });
        } else {
            text_other_reg.setVisibility(View.GONE);
        }
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Same split as a successful registration. Entered from login, the stored credentials go
        // back into the login fields; otherwise the activity ends with a success result through
        // endFromRegister.
        btn_point_determine = findViewById(BSGameSDKR.id.obratix_login_point_determine);
        btn_point_determine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (entrance == ENTRANCE_FROM_LOGIN) {
                    edit_username_login.setText(username);
                    edit_passwd_login.setText(password);
                    showLogin();
                } else
                    endFromRegister();

            }
        });

        // 激活相关参数
        btnActivate = findViewById(BSGameSDKR.id.obratix_button_activate);
        edit_activate = findViewById(BSGameSDKR.id.obratix_edit_activate);

        // Leaves the one-click pane for the ordinary login pane; showLogin hides the one-click
        // pane as well.
        text_login_switchUser = findViewById(BSGameSDKR.id.obratix_textview_oneClickLogin_switchUser);
        text_login_switchUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oneClickLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                showLogin();
            }
        });

        // Third-party logins report back through these callbacks. On success the parcelable under
        // "auth" goes to onLoginSuccessWithForeignAuth along with the provider type.
        thirdpartyLoginManager = new ThirdpartyLogin(this, new ThirdpartyLogin.PendIntentInterface() {
            @Override
            public void doBeforeLogin() {

            }

            @Override
            public void doAfterLoginSuccess(Bundle bundle, int type) {
                ObraTixAuth auth = bundle
                        .getParcelable("auth");
                onLoginSuccessWithForeignAuth(auth, type);
            }

            // The error code defaults to -1 when absent. The cool-off code sends the access key to
            // the revoke dialog with arg1 left at 0; any other code shows the server message.
            // Every failure is counted with the provider type, and that provider's session is
            // signed out.
            @Override
            public void doAfterLoginFail(Bundle bundle, int type) {
                int code = bundle.getInt("e_code", -1);
                String message = bundle.getString("message");
                if (code == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                    Message msg = Message.obtain();
                    msg.obj =  bundle.getString("access_key", "");
                    msg.what = SHOW_REVOKE_DIALOG;
                    mHandler.sendMessage(msg);
                } else {
                    ToastUtil.showCustomToast(mContext, message);
                }
                collectApi = new CollectApi(mContext,
                        CoreModel.serverId, CoreModel.merchantId,
                        CoreModel.appId, "", CoreModel.type,
                        CoreModel.app_ver, CoreModel.channel,
                        CoreModel.platform);
                collectApi.login(1, username, type, code);
                thirdpartyLoginManager.signOut(type);
            }
        });

        // bindLogin receives 1, 0 and 2 for the three provider buttons. The third button is bound
        // in both cases; only its visibility follows the config flag.
        View googleLoginButton = findViewById(BSGameSDKR.id.obratix_google_buttonLogin);
        thirdpartyLoginManager.bindLogin(1, googleLoginButton);
        View facebookLoginButton = findViewById(BSGameSDKR.id.obratix_facebook_buttonLogin);
        thirdpartyLoginManager.bindLogin(0, facebookLoginButton);
        View appleLoginButton = findViewById(BSGameSDKR.id.obratix_apple_buttonLogin);
        if(BSAuthApiConifg.sharedConfig().enableAppleLogin()){
            appleLoginButton.setVisibility(View.VISIBLE);
        }else {
            appleLoginButton.setVisibility(View.GONE);
        }
        thirdpartyLoginManager.bindLogin(2, appleLoginButton);
        //非游客登陆下切换用户需要清理无效的登陆信息
        if (isSwitchUser || (mUser.platform != 0 && TextUtils.isEmpty(mUser.uid))){
            thirdpartyLoginManager.signOut(Login_RegActivity.this);
        }
    }

    /**
     * Wires the password login pane and marks both entrance and currLayout as login. It is called
     * only from onCreate, so its listeners are registered once; initForm at the end prefills the
     * fields from UserModel.
     */
    private void initLogin() {
        entrance = ENTRANCE_FROM_LOGIN;
        currLayout = ENTRANCE_FROM_LOGIN;
        title.setText(BSGameSDKR.string.obratix_login);
        edit_username_login = findViewById(BSGameSDKR.id.obratix_edit_username_login);
        edit_passwd_login = findViewById(BSGameSDKR.id.obratix_edit_password_login);

        btnLogin = findViewById(BSGameSDKR.id.obratix_buttonLogin);

        btnReg = findViewById(BSGameSDKR.id.obratix_buttonReg);
        delBtn_login = findViewById(BSGameSDKR.id.obratix_login_usernameDel);


        scrollViewLogin = findViewById(BSGameSDKR.id.obratix_login_ScrollView);
        text_toursitLogin = findViewById(BSGameSDKR.id.obratix_textview_login_toursitLogin);
        text_forgetPwd = findViewById(BSGameSDKR.id.obratix_textview_login_forgetPwd);
        switchImg_username_more = findViewById(BSGameSDKR.id.obratix_id_more_user);
        switchImg_username_more.setOnStatusChangeListener(new SwitchImg.OnStatusChangeListener() {
            @Override
            public void OnStatusChange(View v, int type) {
                if (type == SwitchImg.SHOW) {
                    showUserPopupWindowOptimized();
                } else if (type == SwitchImg.HIDE) {

                }
            }
        });

        edit_username_login.addTextChangedListener(new CheckUtils.Edit_TextWatcher(delBtn_login));
        edit_username_login.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(edit_username_login, delBtn_login));
        edit_username_login.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(delBtn_login));
        edit_passwd_login.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(delBtn_login));

        // Closing from login reports a cancellation through finishing: result -1, the cancel text
        // and error_code 6002.
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", getResources().getString(
                            BSGameSDKR.string.obratix_user_login_cancel));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(result);
            }
        });
        delBtn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_username_login.setText("");
            }
        });

        // Both fields get this transformation first. initForm, which runs last, replaces the
        // password field's one with PasswordTransformationMethod, so the order of these calls
        // decides how the password is drawn.
        ObraTixTransformationMethod lowercaseTransformation = new ObraTixTransformationMethod();
        edit_username_login.setTransformationMethod(lowercaseTransformation);
        edit_passwd_login.setTransformationMethod(lowercaseTransformation);

        // 调用登录接口
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkFormLogin also stores the cleaned username and password in the shared
                // fields; doLoginSubmit cleans the field text the same way again before sending.
                if (checkFormLogin()) {
                    doLoginSubmit();
                }
            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启注册功能
                showRegister();
            }
        });

        if (isOpenTouristLogin) {
            text_toursitLogin.setVisibility(View.VISIBLE);
            text_toursitLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
//                    需要先显示协议，再去操作
                    goAgreementOrNot();
                }
            });
        } else text_toursitLogin.setVisibility(View.GONE);
        text_forgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showResetPwd();
            }
        });
        // 初始化密码
        initForm();
    }

    /**
     * A switch value of 0 starts the guest login at once. A value of 1 goes through the license
     * check with request code 2211, the code onActivityResult matches. Any other value does
     * nothing.
     */
    private void goAgreementOrNot() {
        int agreement = Utils.getSwitchOfAgreement(Login_RegActivity.this);
        if (agreement == 0) {
            /** 不走协议流程，直接走游客登录 */
            doTouristSubmit("");
        } else if (agreement == 1) {
            /** 游客登录，走协议 */
            checkTouristToAgreeLicense(2211);
        }
    }

    /**
     * A device that has agreed before logs in straight away with an empty captcha. Otherwise the
     * license screen opens, and its answer comes back through onActivityResult under the same
     * request code.
     */
    public void checkTouristToAgreeLicense(int requestcode) {
        boolean bLocalRecord = Utils.checkAgreeLicense(this, requestcode);//判断此设备之前是否同意过协议
        if (bLocalRecord) {//如果之前已经同意协议，登录游客账号（不走协议流程）
            doTouristSubmit("");
        } else {
            Utils.skip2LicenseActivity(this, requestcode);
        }
    }

    /**
     * Shows the phone registration pane as the activity's first screen. Back is hidden, and the
     * close button reports cancellation with error_code 6001. entrance and currLayout are both
     * ENTRANCE_FROM_REG, which onBackPressed reads as a root register screen.
     */
    private void initTelReg() {
        registerLayout.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.GONE);
        register_get_captchaLayout.setVisibility(View.VISIBLE);
        registerCode = findViewById(BSGameSDKR.id.obratix_register_code);
        // tel_code_tv is the view whose "+code" text later requests turn into country_id.
        // Whichever of the register or reset panes was opened last decides which view that is.
        tel_code_tv = registerCode;
        LinearLayout telCodeLayout = findViewById(BSGameSDKR.id.obratix_register_tel_code_layout);

        telCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTelCode(registerCode, BSGameSDKR.id.obratix_register_usernameLayout);
            }
        });
        title.setText(BSGameSDKR.string.obratix_tel_register);
        login_back.setVisibility(View.GONE);
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", getResources().getString(
                            BSGameSDKR.string.obratix_user_register_cancel));
                    result.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
               finishing(result);
            }
        });
        currLayout = ENTRANCE_FROM_REG;
        entrance = ENTRANCE_FROM_REG;
    }

    /**
     * Uses the native reset pane when ResetPwSwitchPreference says so; otherwise it starts
     * ResetPasswordActivity and leaves this activity's panes untouched. The slide animation runs
     * only when coming from login or from the reset captcha; from other panes the reset pane is
     * just made visible.
     */
    protected void showResetPwd() {
        ResetPwSwitchPreference resetPwSwitch=new ResetPwSwitchPreference(this);
        if(resetPwSwitch.isNative()){
            // 禁用WebView，原生找回
            LinearLayout telCodeLayout = findViewById(BSGameSDKR.id.obratix_reset_layout);
            telCode = findViewById(BSGameSDKR.id.obratix_reset_code);
            telCodeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTelCode(telCode, BSGameSDKR.id.obratix_ret_root_layout);
                }
            });
            tel_code_tv = telCode;
            resetPwdLayout.setVisibility(View.VISIBLE);
            if (currLayout == ENTRANCE_FROM_LOGIN) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                resetPwdLayout.setAnimation(anim_from_right);
                loginLayout.setAnimation(anim_to_left);
                anim_to_left.start();
                anim_from_right.start();
                title.setText(BSGameSDKR.string.obratix_login_forgetPwd);
                login_close.setVisibility(View.GONE);
                login_back.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                currLayout = ENTRANCE_FORM_RESET_PWD;
            } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
                resetPwdLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                anim_to_left.start();
                anim_from_right.start();
                title.setText(BSGameSDKR.string.obratix_login_forgetPwd);
                login_close.setVisibility(View.GONE);
                login_back.setVisibility(View.VISIBLE);
                captchaLayout.setVisibility(View.GONE);
                currLayout = ENTRANCE_FORM_RESET_PWD;
            }
            // The reset views and listeners are created on the first visit only, with
            // edit_username_reset_pwd as the marker. Later visits reuse them and clear only the
            // captcha and new-password fields, keeping the phone number.
            if (edit_username_reset_pwd == null) {
                edit_username_reset_pwd = findViewById(BSGameSDKR.id.obratix_edit_username_reset_pwd);
                edit_captcha_reset_pwd = findViewById(BSGameSDKR.id.obratix_edit_captcha_reset_pwd);
                edit_password_reset_pwd = findViewById(BSGameSDKR.id.obratix_edit_password_reset_pwd);
                reset_pwd_usernameDel = findViewById(BSGameSDKR.id.obratix_reset_pwd_usernameDel);
                reset_pwd_captchaDel = findViewById(BSGameSDKR.id.obratix_reset_pwd_captchaDel);
                reset_pwd_obtain = findViewById(BSGameSDKR.id.obratix_id_reset_pwd_obtain);
                determine_reset_pwd = findViewById(BSGameSDKR.id.obratix_determine_reset_pwd);


                edit_username_reset_pwd.addTextChangedListener(new CheckUtils.Edit_TextWatcher(
                        reset_pwd_usernameDel));
                edit_username_reset_pwd.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(
                        reset_pwd_usernameDel));
                edit_username_reset_pwd.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(
                        edit_username_reset_pwd, reset_pwd_usernameDel));
                edit_captcha_reset_pwd.addTextChangedListener(new CheckUtils.Edit_TextWatcher(
                        reset_pwd_captchaDel));
                edit_captcha_reset_pwd.setOnFocusChangeListener(new CheckUtils.EditDel_OnFocusChangeListener(
                        reset_pwd_captchaDel));
                edit_captcha_reset_pwd.setOnTouchListener(new CheckUtils.EditDel_OnTouchListener(
                        edit_captcha_reset_pwd, reset_pwd_captchaDel));

                edit_password_reset_pwd
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    reset_pwd_usernameDel.setVisibility(View.GONE);
                                    reset_pwd_captchaDel.setVisibility(View.GONE);
                                }
                            }
                        });

                reset_pwd_usernameDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edit_username_reset_pwd.setText("");
                    }
                });

                reset_pwd_captchaDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edit_captcha_reset_pwd.setText("");
                    }
                });

                reset_pwd_obtain_countDownTimer = new CheckUtils.EditCountDownTimer(reset_pwd_obtain);
                // The reset listener gets no buttons to disable, so reset_pwd_obtain stays
                // clickable during the request. Its timer is started from doGetPhoneCaptcha on
                // success.
                reset_pwd_obtain.setOnClickListener(new Log_Reg_BtnObtion_OnClickListener(
                        edit_username_reset_pwd, "", STATUS_RESET_PWD, reset_pwd_obtain_countDownTimer));
                determine_reset_pwd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The reset pane has no agreement checkbox, so true is passed in its
                        // place.
                        if (CheckUtils.checkFormReg(mContext,
                                edit_username_reset_pwd, edit_captcha_reset_pwd, edit_password_reset_pwd,
                                true)) {
                            doResetPwd();
                        }
                    }
                });
            }
            edit_captcha_reset_pwd.setText("");
            edit_password_reset_pwd.setText("");
        }else{
            // 走WebView找回
            Intent intent=new Intent(this, ResetPasswordActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Lists every entry of AreaDefault.mCountries as "+" followed by its country id, so an id of
     * 44 becomes "+44", and writes the picked string into textView. The "+" is stripped again when
     * the country id is resolved for a request.
     */
    private void showTelCode(final TextView textView, int rootLayout) {
        PopLayoutHelper popLayoutHelper = new PopLayoutHelper(this);
        List<String> dataList = new ArrayList<>();
        for (Country country : AreaDefault.mCountries) {
            dataList.add("+" + country.getCountry_id());
        }
        popLayoutHelper.setData(new TouristActivity.SimpleAdapter(dataList, this), new PopLayoutHelper.SelectCallBack() {
            @Override
            public void onCallBack(Object o, int pos) {
                textView.setText((String)o);
            }
        });
        View root = findViewById(rootLayout);
        root.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_layout_layerlist);
        popLayoutHelper.showPopLayout(root, null);
    }

    /**
     * Opens the image captcha pane, or refreshes the image when the pane is already showing, as
     * happens on a second SHOW_CAPTCHA after a wrong captcha. The pane it was opened from decides
     * what the confirm button does and which captcha state currLayout moves to.
     */
    protected void showCaptcha() {
        if (editCaptcha == null) {
            editCaptcha = findViewById(BSGameSDKR.id.obratix_captcha_edit);
            imgCaptcha = findViewById(BSGameSDKR.id.obratix_captcha_img);
            btnCaptcha = findViewById(BSGameSDKR.id.obratix_captcha_login);
            // NoDoubleClick wraps the refresh; performClick below goes through it to load the
            // first image.
            imgCaptcha.setOnClickListener(new CheckUtils.NoDoubleClick() {

                @Override
                public void click(View v) {
                    doGetCaptcha(imgCaptcha);
                }
            });
        }
        // The typed captcha is cleared on every call, including a refresh after a mismatch.
        editCaptcha.setText("");
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            doGetCaptcha(imgCaptcha);
        } else {
            ColorDrawable drawable = new ColorDrawable(Color.WHITE);
            imgCaptcha.setImageDrawable(drawable);
            captchaLayout.setVisibility(View.VISIBLE);
            imgCaptcha.performClick();
            btnCaptcha.setText(BSGameSDKR.string.obratix_sure);
            // From the reset pane (7), currLayout becomes 103 and confirm asks for a reset SMS; on
            // success doGetPhoneCaptcha posts SHOW_RESET_PWD to go back.
            if (currLayout == ENTRANCE_FORM_RESET_PWD) {
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                resetPwdLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD;
                btnCaptcha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String captcha = editCaptcha.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.showCustomToast(mContext,
                                    BSGameSDKR.string.obratix_please_input_verification_code);
                        } else {
                            // The captcha text is upper-cased with the default locale before it is
                            // sent.
                            captcha = captcha.toUpperCase(Locale.getDefault());
                            LogUtils.d("captcha", captcha);
                            doGetPhoneCaptcha(edit_username_reset_pwd, captcha, STATUS_RESET_PWD);
                        }

                    }
                });
            } else if (currLayout == ENTRANCE_FROM_REG_SUBMIT) {
                // From the register submit pane (2), currLayout becomes 104 and confirm asks for a
                // registration SMS for edit_username_reg.
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                registerLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT;
                btnCaptcha.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String captcha = editCaptcha.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.showCustomToast(mContext,
                                    BSGameSDKR.string.obratix_please_input_verification_code);
                        } else {
                            captcha = captcha.toUpperCase(Locale.getDefault());
                            LogUtils.d("captcha", captcha);
                            doGetPhoneCaptcha(edit_username_reg, captcha, STATUS_NO_RESET_PWD);
                        }

                    }
                });
            } else if (currLayout == ENTRANCE_FROM_REG) {
                // From the register pane (1), currLayout becomes 105 with the same registration
                // SMS request; success leads on to SHOW_REG_SUBMIT.
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                registerLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_REG;
                btnCaptcha.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String captcha = editCaptcha.getText().toString();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.showCustomToast(mContext,
                                    BSGameSDKR.string.obratix_please_input_verification_code);
                        } else {
                            captcha = captcha.toUpperCase(Locale.getDefault());
                            LogUtils.d("captcha", captcha);
                            doGetPhoneCaptcha(edit_username_reg, captcha, STATUS_NO_RESET_PWD);
                        }

                    }
                });
            } else if (currLayout == ENTRANCE_FROM_LOGIN) {
                // From login (0) the captcha belongs to the guest login: currLayout becomes 101,
                // and confirm retries doTouristSubmit with the typed text.
                anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
                anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
                loginLayout.setAnimation(anim_to_left);
                captchaLayout.setAnimation(anim_from_right);
                currLayout = ENTRANCE_FROM_CAPTCHA_FROM_TOURIST;
                btnCaptcha.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String captcha = editCaptcha.getText().toString();

                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.showCustomToast(mContext,
                                    BSGameSDKR.string.obratix_please_input_verification_code);
                        } else {
                            captcha = captcha.toUpperCase(Locale.getDefault());
                            LogUtils.d("captcha", captcha);
                            doTouristSubmit(captcha);
                        }
                    }
                });
            }

            // Shared tail: hides every pane the captcha can replace, swaps close for back and sets
            // the title.
            anim_to_left.start();
            anim_from_right.start();
            title.setText(BSGameSDKR.string.obratix_verification);
            loginLayout.setVisibility(View.GONE);
            areaLayout.setVisibility(View.GONE);
            resetPwdLayout.setVisibility(View.GONE);
            unameRegisterLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.GONE);
            login_close.setVisibility(View.GONE);
            login_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to the login pane from any pane. currLayout picks which pane slides out to the
     * right; the login pane always slides in from the left. entrance is reset to login as well, so
     * a session entered through registration then treats back presses on register panes as a
     * return to login.
     */
    private void showLogin() {
        loginMainLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
        anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);

        if (currLayout == ENTRANCE_FROM_REG) {
            loginLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_ACTIVATE) {
            loginLayout.setAnimation(anim_to_left);
            activateLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FORM_RESET_PWD) {
            loginLayout.setAnimation(anim_to_left);
            resetPwdLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_AUTHENTICATION) {
            authenticationLayout.setAnimation(anim_from_right);
            loginLayout.setAnimation(anim_to_left);
        } else if (currLayout == ENTRANCE_FROM_POINT) {
            pointLayout.setAnimation(anim_from_right);
            loginLayout.setAnimation(anim_to_left);
        } else if (currLayout == ENTRANCE_FROM_REG_UNAME) {
            unameRegisterLayout.setAnimation(anim_from_right);
            loginLayout.setAnimation(anim_to_left);
        }

        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_login);
        registerLayout.setVisibility(View.GONE);
        activateLayout.setVisibility(View.GONE);
        oneClickLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        pointLayout.setVisibility(View.GONE);
        areaLayout.setVisibility(View.GONE);
        unameRegisterLayout.setVisibility(View.GONE);
        resetPwdLayout.setVisibility(View.GONE);
        authenticationLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.VISIBLE);
        login_back.setVisibility(View.GONE);
        entrance = ENTRANCE_FROM_LOGIN;
        currLayout = ENTRANCE_FROM_LOGIN;

    }

    /**
     * Shows the phone registration entry pane. Coming from name registration, login or register,
     * the pane slides in from the right; coming back from its captcha or submit step, it slides in
     * from the left. Back stays hidden when entrance is ENTRANCE_FROM_REG, which keeps this pane
     * the root.
     */
    private void showRegister() {
        registerLayout.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.GONE);
        register_get_captchaLayout.setVisibility(View.VISIBLE);
        registerCode = findViewById(BSGameSDKR.id.obratix_register_code);
        tel_code_tv = registerCode;
        LinearLayout telCodeLayout = findViewById(BSGameSDKR.id.obratix_register_tel_code_layout);

        telCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTelCode(registerCode, BSGameSDKR.id.obratix_register_usernameLayout);
            }
        });
        if (currLayout == ENTRANCE_FROM_REG_UNAME) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
            unameRegisterLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_LOGIN || currLayout == ENTRANCE_FROM_REG) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
            loginLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            registerLayout.setAnimation(anim_to_left);
            captchaLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_REG_SUBMIT) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            register_get_captchaLayout.setAnimation(anim_to_left);
            register_submitLayout.setAnimation(anim_from_right);
        }
        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_tel_register);
        loginLayout.setVisibility(View.GONE);
        unameRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        register_submitLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.GONE);
        login_back.setVisibility(View.VISIBLE);
        currLayout = ENTRANCE_FROM_REG;
        if (entrance == ENTRANCE_FROM_REG)
            login_back.setVisibility(View.GONE);

    }

    /**
     * Second registration step: echoes the phone number and hides the captcha-request sub-pane. It
     * also clears the SMS code, nickname and password, so every visit starts with a blank submit
     * form.
     */
    private void showSubmitRegister() {

        registerLayout.setVisibility(View.VISIBLE);
        register_submitLayout.setVisibility(View.VISIBLE);
        txt_tel_reg.setText(edit_username_reg.getText().toString());
        if (currLayout == ENTRANCE_FROM_REG) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            register_get_captchaLayout.setAnimation(anim_to_left);
            register_submitLayout.setAnimation(anim_from_right);
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT) {
            anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_left);
            anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_right);
            captchaLayout.setAnimation(anim_to_left);
            registerLayout.setAnimation(anim_from_right);
        }
        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_tel_register);
        loginLayout.setVisibility(View.GONE);
        unameRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        register_get_captchaLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.GONE);
        login_back.setVisibility(View.VISIBLE);
        currLayout = ENTRANCE_FROM_REG_SUBMIT;

        edit_captcha.setText("");
        edit_nicename_reg.setText("");
        edit_passwd_reg.setText("");
    }

    /**
     * Shown after a login whose auth has mActivate false; the main layout is made visible again
     * because auto-login hides it. The currLayout value set by the caller picks the status.
     * ENTRANCE_FROM_LOGIN_TOURIST from doTouristSubmit gives ACTIVATE_STATUS_TOURIST, and
     * ENTRANCE_FROM_AUTO_LOGIN_TOURIST from autoTouristUserinfo gives
     * ACTIVATE_STATUS_AUTO_TOURIST. Login, or any other pane, gives ACTIVATE_STATUS_LOGIN.
     */
    private void showActivate() {
        if (loginMainLayout.getVisibility() == View.GONE) {
            loginMainLayout.setVisibility(View.VISIBLE);
        }
        activateLayout.setVisibility(View.VISIBLE);
        anim_to_left = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_to_left);
        anim_from_right = AnimationUtils.loadAnimation(this, BSGameSDKR.anim.obratix_from_right);
        if (currLayout == ENTRANCE_FROM_LOGIN) {
            loginLayout.setAnimation(anim_to_left);
            btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                       doActivateSubmit(ACTIVATE_STATUS_LOGIN);
                    }
                }
            });
        } else if (currLayout == ENTRANCE_FROM_LOGIN_TOURIST) {
            loginLayout.setAnimation(anim_to_left);
            btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                        doActivateSubmit(ACTIVATE_STATUS_TOURIST);
                    }
                }
            });
        }
        else if (currLayout == ENTRANCE_FROM_AUTO_LOGIN_TOURIST) {
            loginLayout.setAnimation(anim_to_left);
            btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                        doActivateSubmit(ACTIVATE_STATUS_AUTO_TOURIST);
                    }
                }
            });
        }
        else {
            oneClickLayout.setAnimation(anim_to_left);
            btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkFormActivate()) {
                        doActivateSubmit(ACTIVATE_STATUS_LOGIN);
                    }
                }
            });
        }

        activateLayout.setAnimation(anim_from_right);
        anim_to_left.start();
        anim_from_right.start();
        title.setText(BSGameSDKR.string.obratix_active);
        loginLayout.setVisibility(View.GONE);
        oneClickLayout.setVisibility(View.GONE);
        areaLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        login_close.setVisibility(View.GONE);
        login_back.setVisibility(View.VISIBLE);

        // With currLayout at 3, none of onBackPressed's pane branches match, so back falls to the
        // entrance check; for a login entrance that means showLogin.
        currLayout = ENTRANCE_FROM_ACTIVATE;
    }

    /**
     * Asks the input method to show the keyboard, naming edit_username_login as the target view
     * for both focus helpers.
     */
    private void showInput() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.showSoftInput(edit_username_login, InputMethodManager.SHOW_FORCED);
    }

    private void usernameOnFocusLogin() {
        edit_passwd_login.clearFocus();
        edit_username_login.requestFocus();
        showInput();
    }

    private void passwordOnFocusLogin() {
        edit_username_login.clearFocus();
        edit_passwd_login.requestFocus();
        showInput();
    }

    /**
     * Reads both login fields with line breaks removed and outer blanks trimmed, so "  bob\n"
     * becomes "bob", and stores them in username and password. The checks run in order: empty
     * username, empty password, then password format. The first failure shows a toast, focuses
     * that field and returns false.
     */
    private boolean checkFormLogin() {
        username = edit_username_login.getText().toString().replace("\n", "").trim();
        password = edit_passwd_login.getText().toString().replace("\n", "").trim();

        if (username.length() == 0) {
            ToastUtil.showCustomToast(mContext,
                    BSGameSDKR.string.obratix_please_input_username);
            usernameOnFocusLogin();
            return false;
        }
        if (password.length() == 0) {
            ToastUtil.showCustomToast(mContext,
                    BSGameSDKR.string.obratix_please_input_password);
            passwordOnFocusLogin();
            return false;
        } else {
            if (!ObraTixLoader.utils.checkPassword(password)) {
                ToastUtil.showCustomToast(
                        mContext,
                        BSGameSDKR.string.obratix_password_format_error_please_input_again);
                passwordOnFocusLogin();
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects only an empty activation code; any non-empty text is sent as typed.
     */
    private boolean checkFormActivate() {
        if (edit_activate.getText().toString().length() == 0) {
            ToastUtil.showCustomToast(mContext,
                    BSGameSDKR.string.obratix_password_input_active_code);
            edit_activate.requestFocus();
            showInput();
            return false;
        }
        return true;
    }

    /**
     * Sends the trimmed phone number, SMS code and new password. Only a true "result" in the
     * success bundle returns to login, with a success toast.
     */
    protected void doResetPwd() {

        String username = edit_username_reset_pwd.getText().toString().trim();
        String new_password = edit_password_reset_pwd.getText().toString().trim();
        String captcha = edit_captcha_reset_pwd.getText().toString().trim();

        // Country resolution shared with doGetPhoneCaptcha and doRegTelSubmit. The "+code" text
        // loses its "+", the digits go through Integer.parseInt and AreaDefault.getId, and the id
        // is stored as a string in country_id. An empty label keeps the earlier country_id; with
        // no label view at all, AreaDefault.dialCode is used.
        if(tel_code_tv!=null){
            String code = tel_code_tv.getText().toString().replace("+", "");
            if(!TextUtils.isEmpty(code)){
                country_id = String.valueOf(AreaDefault.getId(Integer.parseInt(code)));
            }
        }
        else {
            country_id = String.valueOf(AreaDefault.getId(AreaDefault.dialCode));
        }
        ObraTixLoader.apiHelper.doResetPwd(username, country_id, captcha, new_password,
                new SimpleTaskCallBackListener(mContext) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        boolean result = bundle.getBoolean("result");
                        if (result) {
                            showLogin();
                            ToastUtil.showCustomToast(mContext,
                                    BSGameSDKR.string.obratix_modify_success);
                        }
                    }
                });
    }

    private void doGetCountryList() {
        ObraTixLoader.apiHelper.doGetCountryList(new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(Bundle bundle) {

            }

            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Requests an SMS code for the number in edit. captcha is empty when called from the obtain
     * buttons and holds the typed image captcha when called from the captcha pane. reset_pwd
     * carries STATUS_RESET_PWD or STATUS_NO_RESET_PWD.
     */
    protected void doGetPhoneCaptcha(final TextView edit, final String captcha,
                                     final String reset_pwd) {
        String username = edit.getText().toString().trim();
        if(tel_code_tv!=null){
            String code = tel_code_tv.getText().toString().replace("+", "");
            if(!TextUtils.isEmpty(code)){
                country_id = String.valueOf(AreaDefault.getId(Integer.parseInt(code)));
            }
        }
        else {
            country_id = String.valueOf(AreaDefault.getId(AreaDefault.dialCode));
        }
        ObraTixLoader.apiHelper.doGetPhoneCaptcha(username, captcha, country_id, reset_pwd,
                new SimpleTaskCallBackListener(mContext) {
            @Override
            public void onSuccess(Bundle bundle) {
                ToastUtil.showCustomToast(mContext,
                        BSGameSDKR.string.obratix_already_send_verification_code);
                // On success, currLayout picks the next pane. The reset captcha state goes back to
                // reset, while the register state or either register captcha state moves on to the
                // submit step. Which countdown starts depends only on which field was passed in.
                if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD) {
                    Message msg = new Message();
                    msg.what = SHOW_RESET_PWD;
                    mHandler.sendMessage(msg);
                }
                if (currLayout == ENTRANCE_FROM_REG
                        || currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT
                        || currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG) {
                    Message msg = new Message();
                    msg.what = SHOW_REG_SUBMIT;
                    mHandler.sendMessage(msg);
                }
                if (edit == edit_username_reset_pwd)
                    reset_pwd_obtain_countDownTimer.start();
                else if (edit == edit_username_reg)
                    btn_obtain_reg_countDownTimer.start();
            }

            @Override
            public void onFailed(Bundle bundle_f) {
                int e_code = bundle_f.getInt("e_code");
                String message = bundle_f.getString("message");
                // A captcha mismatch opens or refreshes the image captcha pane instead of showing
                // the message; that pane then calls this method again with the typed text.
                if (e_code == ObraTixExceptionCode.E_CAPTCHA_IS_NOT_MATCH) {
                    Message msg = new Message();
                    msg.what = SHOW_CAPTCHA;
                    mHandler.sendMessage(msg);
                } else {
                    ToastUtil.showCustomToast(mContext, message);
                }
            }

            // Posted to the main thread because the buttons are views. Both registration buttons
            // become clickable again after every request, whichever pane started it.
            @Override
            public void onFinish() {
                super.onFinish();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_obtain_reg.setClickable(true);
                        reg_btn_next.setClickable(true);
                    }
                });

            }
        });
    }

    /**
     * username and password are copied into the shared fields and mUser before the request, so the
     * callbacks use the values that were sent. On success, the id returned under "request" becomes
     * the stored uid alongside the username, and the registration is counted.
     */
    private void doRegTelSubmit() {

        String tel = edit_username_reg.getText().toString();
        String nickname = edit_nicename_reg.getText().toString();
        String captcha = edit_captcha.getText().toString();
        if(tel_code_tv!=null){
            String code = tel_code_tv.getText().toString().replace("+", "");
            if(!TextUtils.isEmpty(code)){
                country_id = String.valueOf(AreaDefault.getId(Integer.parseInt(code)));
            }
        }
        else {
            country_id = String.valueOf(AreaDefault.getId(AreaDefault.dialCode));
        }
        username = edit_username_reg.getText().toString();
        password = edit_passwd_reg.getText().toString();
        mUser.username = username;
        mUser.password = password;
        ObraTixLoader.apiHelper.doRegTel(tel, country_id, nickname, captcha, password,
                new SimpleTaskCallBackListener(mContext) {

                    @Override
                    public void onSuccess(Bundle bundle) {
                        String id = bundle.getString("request");
                        UserParcelable user = new UserParcelable();
                        user.uid = id;
                        user.username = username;
                        model.putUserinfo(user);
                        collectApi = new CollectApi(mContext,
                                CoreModel.serverId, CoreModel.merchantId,
                                CoreModel.appId, id, CoreModel.type,
                                CoreModel.app_ver, CoreModel.channel,
                                CoreModel.platform);
                        collectApi.reg(0, username, 0);
                        // In a session entered through login, the new credentials go into the
                        // login fields and the login pane returns; a registration-only session
                        // ends with endFromRegister.
                        if (entrance == ENTRANCE_FROM_LOGIN) {
                            edit_username_login.setText(username);
                            edit_passwd_login.setText(password);
                            showLogin();
                        } else
                            endFromRegister();

                    }

                    // The server error code goes to statistics after the base listener has handled
                    // the failure.
                    @Override
                    public void onFailed(Bundle bundle_f) {
                        super.onFailed(bundle_f);
                        int e_code = bundle_f.getInt("e_code");
                        collectApi = new CollectApi(mContext, CoreModel.serverId, CoreModel.merchantId,
                                CoreModel.appId, "", CoreModel.type, CoreModel.app_ver, CoreModel.channel,
                                CoreModel.platform);
                        collectApi.reg(1, username, e_code);
                    }
                });
    }

    /**
     * Success result of a registration-only session. It carries just "result" set to the string
     * "1", with no account data.
     */
    private void endFromRegister() {
        JSONObject result = new JSONObject();
        try {
            result.put("result", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finishing(result);
    }

    /**
     * Sends the cleaned credentials together with the stored user's uid and access token. An
     * unactivated auth goes to the activation pane with currLayout still at login, so showActivate
     * picks ACTIVATE_STATUS_LOGIN. A null auth ends the callback with no further action.
     */
    private void doLoginSubmit() {

        username = edit_username_login.getText().toString().replace("\n", "").trim();
        password = edit_passwd_login.getText().toString().replace("\n", "").trim();
        String access_token = mUser.access_token;
        String uid = String.valueOf(mUser.uid);
        mUser.username = username;
        mUser.password = password;
        ObraTixLoader.apiHelper.doLogin(username, password, uid, access_token,
                new SimpleTaskCallBackListener(mContext) {

                    @Override
                    public void onSuccess(Bundle bundle_s) {
                        final ObraTixAuth auth = bundle_s.getParcelable("auth");
                        mBLAuth = auth;
                        if (auth == null) {
                            return;
                        }
                        if (!auth.mActivate) {
                            mBLAuth = auth;
                            Message msg = new Message();
                            msg.what = ENTRANCE_FROM_ACTIVATE;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        // onLoginSuccessWithAuth ends with finish, which only schedules the close,
                        // so the username cache save right after it still runs.
                        onLoginSuccessWithAuth(auth, true);
                        ObraTixLoader.userDAO.saveUserCacheWithUname(mUser, auth);

                    }

                    @Override
                    public void onFailed(Bundle bundle_f) {
                        int e_code = bundle_f.getInt("e_code", -1);
                        String message = bundle_f.getString("message");
                        // Cool-off goes to the revoke dialog with arg1 left at 0, so after revert
                        // or cancel the login pane stays as it is.
                        if (e_code == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                            Message msg = Message.obtain();
                            msg.obj =  bundle_f.getString("access_key", "");
                            msg.what = SHOW_REVOKE_DIALOG;
                            mHandler.sendMessage(msg);
                        }else {
                            ToastUtil.showCustomToast(mContext, message);
                        }

                        collectApi = new CollectApi(mContext,
                                CoreModel.serverId, CoreModel.merchantId,
                                CoreModel.appId, "", CoreModel.type,
                                CoreModel.app_ver, CoreModel.channel,
                                CoreModel.platform);
                        collectApi.login(1, username, 0, e_code);

                    }
                });
    }

    /**
     * mBLAuth must already hold the auth that needs activation; its access key is sent with the
     * typed code. Only mActivate is copied from the response, so the earlier token and profile
     * data in mBLAuth are kept and passed on.
     */
    private void doActivateSubmit(final int status) {

        String accessKey = mBLAuth.mAccessKey;
        String act_code = edit_activate.getText().toString();

        ObraTixLoader.apiHelper.doActivate(accessKey, act_code,
                new SimpleTaskCallBackListener(mContext) {
                    @Override
                    public void onSuccess(Bundle bundle_s) {
                        final ObraTixAuth auth = bundle_s.getParcelable("auth");
                        if (auth == null) {
                            return;
                        }
                        LogUtils.d(auth.toString());
                        mBLAuth.mActivate = auth.mActivate;
                        if (status == ACTIVATE_STATUS_LOGIN ) {
                            onLoginSuccessWithAuth(mBLAuth, true);
                            ObraTixLoader.userDAO.saveUserCacheWithUname(mUser, mBLAuth);
                        } else if (status == ACTIVATE_STATUS_TOURIST ) {
                            onTouristLoginSuccessWithAuth(mBLAuth);
                        }
                        else if (status == ACTIVATE_STATUS_AUTO_TOURIST ) {
                            onTouristLoginSuccessWithUser(mTouristUser, mBLAuth);
                        }

                    }
                });
    }

    /**
     * Restores the stored account's session, logging out any guest session first. An access key
     * still in its short validity (IS_IN_EXPIRE) is used as is. Every other state, including
     * unknown values, triggers a refresh, but only for platform 0; third-party users always go
     * through callGetMyInfo with their third-party key.
     */
    private void userAutoLogin() {
        ObraTixLoader.utils.loginoutTourist(mContext);
        boolean isNeedRefreshToken;
        int accessKeyExpire = ObraTixLoader.utils.checkLoginedStatus(mContext);
        //检测AccessKey状态，仅在短期有效期内时不走刷新流程
        if (accessKeyExpire == Utils.IS_EXPIRE_TO_LONGEXPIRE ||
                accessKeyExpire == Utils.IS_OUT_LONGEXPIRE) {
            isNeedRefreshToken = true;
        } else if (accessKeyExpire == Utils.IS_IN_EXPIRE) {
            isNeedRefreshToken = false;
        } else {
            isNeedRefreshToken = true;
        }

        final boolean needRefreshToken = isNeedRefreshToken;

        // Collects the statistics tags for a refresh: IS_OUT_LONGEXPIRE gives
        // "expires_91002_91004" and IS_EXPIRE_TO_LONGEXPIRE gives "expires_91002_91003". Later
        // steps append "_91006" on success, or "_91005_91008" when the server reports the account
        // as not logged in.
        final StringBuffer sb = new StringBuffer();
        if (needRefreshToken && mUser.platform==0 ) {
            sb.append("expires_91002");
            if (accessKeyExpire == Utils.IS_OUT_LONGEXPIRE) {
                sb.append("_91004");
            } else if (accessKeyExpire == Utils.IS_EXPIRE_TO_LONGEXPIRE) {
                sb.append("_91003");
            }

        }

        AsyncTask<UserParcelable, String, ObraTixAuth> userAutoLoginTask = new AsyncTask<UserParcelable, String, ObraTixAuth>() {
            int iCode;
            String errorMessage;

            @Override
            protected ObraTixAuth doInBackground(UserParcelable... params) {
                try {
                    UserParcelable user = params[0];
                    // Refreshes first, then fetches the profile with the new key. The profile is
                    // merged into the refreshed auth and its activation flag copied over, so one
                    // object carries both.
                    if (needRefreshToken && user.platform ==0) {
                        ObraTixAuth gameSdkAuth = ObraTixLoader.authApi
                                .callRefreshToken(mContext,
                                        user.access_token);
                        ObraTixAuth auth = ObraTixLoader.authApi.callGetMyInfo(
                                mContext, "",
                                gameSdkAuth.mAccessKey, "", "", 0, "", 2, null);
                        gameSdkAuth.mergeMyInfo(auth);
                        gameSdkAuth.mActivate = auth.mActivate;
                        return gameSdkAuth;
                    }
                    else if (!needRefreshToken && user.platform ==0) {
                        return ObraTixLoader.authApi.callGetMyInfo(
                                mContext, user.uid,
                                user.access_token, "", "", user.platform, "", 2, null);
                    }

                   else {
                        return ObraTixLoader.authApi.callGetMyInfo(
                                mContext, user.uid,
                                user.access_token, "", user.third_accessKey, user.platform, "", 2, null);
                    }
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    iCode = e.mCode;
                    errorMessage = e.getMessage();
                    // Not logged in: the stored access token is wiped, so onCreate's empty-token
                    // check skips auto-login on the next launch, and the failure is reported with
                    // the collected tags.
                    if (e.mCode == ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN) {
                        UserParcelable user = model.getUserinfo();
                        user.access_token = null;
                        model.putUserinfo(user);
                        sb.append("_91005").append("_91008");
                        new CollectApi(mContext).login(1,
                                mUser.username, user.platform, iCode, sb.toString());
                    }
                    else if (mUser.platform !=0 && e.mCode == ObraTixExceptionCode.E_CODE_TOKEN_ERROR) {
                        // A token error for a third-party user wipes both its stored access token
                        // and its third-party key.
                        UserParcelable user = model.getUserinfo();
                        user.access_token = null;
                        user.third_accessKey = null;
                        model.putUserinfo(user);
                    }
                    // Cool-off posts the revoke dialog with REVERT_FROM_USER_AUTO_LOG_IN.
                    // onPostExecute skips its toast and showLogin for this code, leaving the
                    // dialog to bring the login pane back.
                    if (e.mCode == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        Message message = Message.obtain();
                        message.obj =  e.getAccessKey();
                        message.arg1 =  REVERT_FROM_USER_AUTO_LOG_IN;
                        message.what = SHOW_REVOKE_DIALOG;
                        mHandler.sendMessage(message);
                    }
                    // For any code other than -1, the message is replaced by the SDK's own text
                    // for that code; -1 keeps the exception's message.
                    if (e.mCode != -1)
                        errorMessage = ObraTixExceptionCode.getErrorMessage(iCode);
                } catch (HttpException | IOException e) {
                    // On a network failure, when no refresh was needed or the user is third-party,
                    // the cached user becomes the login result. A OneLoginCheckedThread is started
                    // after any earlier checker is dismissed. A platform 0 user who needed a
                    // refresh gets the network error instead.
                    if(!needRefreshToken || mUser.platform != 0){
                        mUser = model.getUserinfo();
                        threadDismiss();
                        mOneLoginCheckedThread = new OneLoginCheckedThread(mContext,
                                mUser);
                        mOneLoginCheckedThread.start();
                        return ObraTixAuth.mergeMyUserinfoCache(mUser);
                    }
                    else {
                        errorMessage = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(final String... values) {
                if (values == null) {
                    return;
                }
                ToastUtil.showCustomToastLong(mContext, values[0]);
            }

            @Override
            protected void onPostExecute(ObraTixAuth obraTixAuth) {
                DialogUtil.dismissDialog();
                // A null result means failure. Statistics are always told, and unless the cause
                // was cool-off the user sees the error and the login pane.
                if (obraTixAuth == null) {
                    if (iCode != ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        String loginFailed = getResources().getString(
                                BSGameSDKR.string.obratix_login_failed);
                        ToastUtil.showCustomToast(mContext, loginFailed
                                + errorMessage);
                        showLogin();
                    }
                    collectApi = new CollectApi(mContext, "");
                    collectApi.login(1, username, mUser.platform, iCode);
                } else {
                    // Refreshed password user: the new token, expiries, nickname and avatars are
                    // written into mUser before it is saved. Long.valueOf parses the expiry
                    // strings carried by the auth.
                    if (needRefreshToken && mUser.platform ==0) {
                        sb.append("_91006");
                        new CollectApi(mContext).login(0,
                                mUser.username, 0, 0, sb.toString());
                        mUser.access_token = obraTixAuth.mAccessKey;
                        mUser.expire_in = Long.valueOf(obraTixAuth.mExpires);
                        mUser.long_expire_in = Long.valueOf(obraTixAuth.mLongExpires);
                        mUser.nickname = obraTixAuth.mUName;
                        mUser.avatar = obraTixAuth.mAvatar;
                        mUser.s_avatar = obraTixAuth.mBig_Avatar;
                        mBLAuth = obraTixAuth;
                        if (!mBLAuth.mActivate) {
                            LogUtils.e("onPostExecuteL: " + needRefreshToken);
                            Message msg = new Message();
                            msg.what = ENTRANCE_FROM_ACTIVATE;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        // These paths end through finish and showWelcome, which passes callingpid
                        // to ObraTixHelper.intentWelcome4LogReg; finishing is not called here.
                        onLoginSuccessWithUser(mUser,obraTixAuth);
                        ObraTixLoader.userDAO.saveUserCacheWithUid(mUser, obraTixAuth);
                        showWelcome();
                    }
                    else if(!needRefreshToken && mUser.platform ==0){
                        mUser.nickname = obraTixAuth.mUName;
                        mUser.avatar = obraTixAuth.mAvatar;
                        mUser.s_avatar = obraTixAuth.mBig_Avatar;
                        mBLAuth = obraTixAuth;
                        if (!mBLAuth.mActivate) {
                            Message msg = new Message();
                            msg.what = ENTRANCE_FROM_ACTIVATE;
                            // Without a refresh, the auth's expiry is taken from the stored user's
                            // expire_in before the activation pane opens.
                            mBLAuth.mExpires = String.valueOf(mUser.expire_in);
                            mHandler.sendMessage(msg);
                            return;
                        }
                        onLoginSuccessWithUser(mUser,obraTixAuth);
                        ObraTixLoader.userDAO.saveUserCacheWithUid(mUser, obraTixAuth);
                        showWelcome();
                    }
                    else if(mUser.platform != 0){
                        // Third-party user: the auth is saved under its platform and the login is
                        // counted before the activity finishes and the welcome screen opens.
                        ObraTixLoader.userDAO.saveUserInfo(obraTixAuth, mUser.platform);
                        collectApi = new CollectApi(mContext,
                                obraTixAuth.mMid);
                        collectApi.login(0, obraTixAuth.mUName, mUser.platform, 0);
                        finish();
                        showWelcome();
                    }
                }
            }
        };
        // Runs on ObraTixLoader.httpExecutorService with mUser as the only parameter.
        userAutoLoginTask.executeOnExecutor(
                ObraTixLoader.httpExecutorService, mUser);
    }

    /**
     * Applies userAutoLogin's expiry rule and tag collection to the stored guest account, with no
     * platform distinction, so any state other than IS_IN_EXPIRE refreshes.
     */
    private void autoTouristUserinfo() {
        boolean isNeedRefreshToken;
        int accessKeyExpire = ObraTixLoader.utils.checkTouristLoginedStatus(mContext);
        //检测AccessKey状态，仅在短期有效期内时不走刷新流程
        if (accessKeyExpire == Utils.IS_EXPIRE_TO_LONGEXPIRE ||
                accessKeyExpire == Utils.IS_OUT_LONGEXPIRE) {
            isNeedRefreshToken = true;
        } else if (accessKeyExpire == Utils.IS_IN_EXPIRE) {
            isNeedRefreshToken = false;
        } else {
            isNeedRefreshToken = true;
        }

        final boolean needRefreshToken = isNeedRefreshToken;
        final StringBuffer sb = new StringBuffer();
        if (needRefreshToken) {
            sb.append("expires_91002");
            if (accessKeyExpire == Utils.IS_OUT_LONGEXPIRE) {
                sb.append("_91004");
            } else if (accessKeyExpire == Utils.IS_EXPIRE_TO_LONGEXPIRE) {
                sb.append("_91003");
            }

        }

        AsyncTask<TouristUserParceable, String, ObraTixAuth> autoTouristUserinfoTask = new AsyncTask<TouristUserParceable, String, ObraTixAuth>() {

            int iCode;
            String errorMessage;
            @Override
            protected ObraTixAuth doInBackground(TouristUserParceable... params) {
                try {
                    TouristUserParceable user = params[0];
                    if (needRefreshToken) {
                        ObraTixAuth refreshTokenAuth = ObraTixLoader.authApi
                                .callRefreshToken(mContext, user.access_token);
                        ObraTixAuth myInfoAuth = ObraTixLoader.authApi.callGetMyInfo(
                                mContext, "",
                                refreshTokenAuth.mAccessKey, "", "", 0, "", 2, null);
                        refreshTokenAuth.mergeMyInfo(myInfoAuth);
                        refreshTokenAuth.mActivate = myInfoAuth.mActivate;
                        return refreshTokenAuth;
                    } else {
                        return ObraTixLoader.authApi.callGetMyInfo(mContext,
                                "", user.access_token, "", "", 0, "", 2, null);
                    }
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    iCode = e.mCode;
                    errorMessage = e.getMessage();
                    // Cool-off posts the revoke dialog with arg1 at 0. Unlike userAutoLogin,
                    // onPostExecute here still shows the login pane for this case, only without
                    // the toast.
                    if (e.mCode == ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        Message message = Message.obtain();
                        message.obj =  e.getAccessKey();
                        message.what = SHOW_REVOKE_DIALOG;
                        mHandler.sendMessage(message);
                    }
                    if (e.mCode != -1)
                        errorMessage = ObraTixExceptionCode.getErrorMessage(iCode);


                    // Not logged in: reported with the collected tags plus "_91005_91007". The
                    // stored guest record is left unchanged here.
                    if (iCode == ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN) {
                        sb.append("_91005");
                        sb.append("_91007");
                        new CollectApi(mContext).login(1,
                                mTouristUser.nickname, 0, iCode, sb.toString());
                    }
                } catch (HttpException | IOException e) {
                    // On a network failure with no refresh needed, the cached guest record is
                    // merged into an auth and a TouristLoginCheckedThread is started. When a
                    // refresh was needed, it fails with the network message.
                    if(!needRefreshToken){
                        mTouristUser= mTouristUserModel.getTouristUserinfo();
                        threadDismiss();
                        mTouristLoginCheckedThread = new TouristLoginCheckedThread(mContext,
                                mTouristUser);
                        mTouristLoginCheckedThread.start();
                        LogUtils.d(mTouristUser.toString()) ;
                        return ObraTixAuth.mergeTouristUserinfoCacheWithUser(mTouristUser);
                    }
                    else {
                        errorMessage = getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                    }

                }
                return null;
            }

            @Override
            protected void onProgressUpdate(final String... values) {
                if (values == null) {
                    return;
                }
                ToastUtil.showCustomToastLong(mContext, values[0]);
            }

            @Override
            protected void onPostExecute(ObraTixAuth obraTixAuth)
            {
                if (obraTixAuth == null) {
                    DialogUtil.dismissDialog();
                    if (iCode != ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD) {
                        String loginFailed = getResources()
                                .getString(
                                        BSGameSDKR.string.obratix_login_failed);
                        ToastUtil.showCustomToast(mContext, loginFailed
                                + errorMessage);
                    }
                    showLogin();
                    collectApi = new CollectApi(mContext, "");
                    collectApi.login(1, mTouristUser.nickname, 0, iCode);
                } else {
                    if (needRefreshToken) {
                        sb.append("_91006");
                        new CollectApi(mContext).login(0, mTouristUser.nickname, 0, 0, sb.toString());
                        mTouristUser.access_token = obraTixAuth.mAccessKey;
                        mTouristUser.expire_in = Long.valueOf(obraTixAuth.mExpires);
                        mTouristUser.long_expire_in = Long.valueOf(obraTixAuth.mLongExpires);
                        mTouristUser.nickname = obraTixAuth.mUName;
                        mTouristUser.avatar = obraTixAuth.mAvatar;
                        mTouristUser.s_avatar = obraTixAuth.mBig_Avatar;
                        mBLAuth = obraTixAuth;
                        // currLayout is set to ENTRANCE_FROM_AUTO_LOGIN_TOURIST before the message
                        // is posted, so showActivate binds ACTIVATE_STATUS_AUTO_TOURIST. The
                        // dialog is dismissed here because this path returns early.
                        if (!mBLAuth.mActivate) {
                            DialogUtil.dismissDialog();
                            currLayout = ENTRANCE_FROM_AUTO_LOGIN_TOURIST;
                            Message msg = new Message();
                            msg.what = ENTRANCE_FROM_ACTIVATE;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        onTouristLoginSuccessWithUser(mTouristUser, obraTixAuth);
                    } else {
                        mTouristUser.nickname = obraTixAuth.mUName;
                        mTouristUser.avatar = obraTixAuth.mAvatar;
                        mTouristUser.s_avatar = obraTixAuth.mBig_Avatar;
                        mBLAuth = obraTixAuth;
                        if (!mBLAuth.mActivate) {
                            DialogUtil.dismissDialog();
                            currLayout = ENTRANCE_FROM_AUTO_LOGIN_TOURIST;
                            Message msg = new Message();
                            msg.what = ENTRANCE_FROM_ACTIVATE;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        onTouristLoginSuccessWithUser(mTouristUser, obraTixAuth);
                    }
                }
            }
        };
        autoTouristUserinfoTask.executeOnExecutor(
                ObraTixLoader.httpExecutorService, mTouristUser);
    }

    /**
     * Click handler for the obtain buttons. The phone in edit must pass CheckUtils.checkFormTel;
     * then doGetPhoneCaptcha runs with the stored captcha and mode, and every button in btnArray
     * becomes unclickable. btnArray can be empty, as it is for the reset button.
     */
    class Log_Reg_BtnObtion_OnClickListener implements View.OnClickListener {

        private TextView edit;
        private String captcha, reset_pwd;
        private Button[] btnArray;
        private CountDownTimer mCountDownTimer;

        public Log_Reg_BtnObtion_OnClickListener(TextView edit_, String captcha_,
                                                 String reset_pwd_, CountDownTimer mCountDownTimer_,
                                                 Button... btnArray_) {
            edit = edit_;
            captcha = captcha_;
            reset_pwd = reset_pwd_;
            mCountDownTimer = mCountDownTimer_;
            btnArray = btnArray_;
        }

        @Override
        public void onClick(View v) {
            if (CheckUtils.checkFormTel(mContext, edit)) {
                doGetPhoneCaptcha(edit, captcha, reset_pwd);
                for (Button b : btnArray) {
                    b.setClickable(false);
                }
            }
        }

    }

    /**
     * Starts a guest login after logging out any password user. A stored guest with an access
     * token goes through autoTouristUserinfo, and the captcha argument is not used. Otherwise
     * callTouristLogin is called with the captcha.
     */
    private void doTouristSubmit(String captcha) {
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true,
                false);
        mTouristUser = mTouristUserModel.getTouristUserinfo();


//        1 退出帐号用户登录状况
        ObraTixLoader.utils.loginoutUser(mContext);
//        有本地游客帐号则自动登录，否则调用游客登录接口
        if (mTouristUser != null && !TextUtils.isEmpty(mTouristUser.access_token) &&
                !TextUtils.isEmpty("" + mTouristUser.uid)) {
            autoTouristUserinfo();

        } else {
            AsyncTask<String, String, ObraTixAuth> touristSubmitTask = new AsyncTask<String, String, ObraTixAuth>() {
                // Holds params[0], the captcha passed to executeOnExecutor, and hides the method
                // parameter of the same name inside the task.
                String captcha;

                @Override
                protected ObraTixAuth doInBackground(String... params) {
                    captcha = params[0];
                    try {
                        ObraTixAuth auth = ObraTixLoader.authApi
                                .callTouristLogin(mContext, captcha);

                        mBLAuth = auth;
                        // Unactivated: currLayout becomes ENTRANCE_FROM_LOGIN_TOURIST before the
                        // activation message, and null is returned, so onPostExecute only
                        // dismisses the dialog.
                        if (!auth.mActivate) {
                            currLayout = ENTRANCE_FROM_LOGIN_TOURIST;
                            Message msg = new Message();
                            msg.what = ENTRANCE_FROM_ACTIVATE;
                            mHandler.sendMessage(msg);
                            return null;
                        }
                        return auth;
                    } catch (ObraTixExceptionCode e) {
                        LogUtils.printExceptionStackTrace(e);

                        int iCode = e.mCode;
                        String errorMsg = e.getMessage();
                        // Captcha required or wrong: the captcha pane opens from login (currLayout
                        // 0 to 101), and its confirm button calls doTouristSubmit again with the
                        // typed text.
                        if (e.mCode == ObraTixExceptionCode.E_CAPTCHA_IS_NOT_MATCH /* 需要验证码 */) {
                            Message msg = new Message();
                            msg.what = SHOW_CAPTCHA;
                            mHandler.sendMessage(msg);
                            return null;
                        }
                        if (e.mCode != -1) {// -1 的时候原错误信息作为错误
                            errorMsg = ObraTixExceptionCode.getErrorMessage(iCode);
                        }
                        collectApi = new CollectApi(mContext, "");
                        collectApi.reg(1, "", iCode);
                        // publishProgress hands the failure text to onProgressUpdate on the main
                        // thread, which shows it as a long toast.
                        publishProgress(getResources().getString(
                                BSGameSDKR.string.obratix_login_failed)
                                + errorMsg);
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(final String... values) {
                    if (values == null) {
                        return;
                    }

                    ToastUtil.showCustomToastLong(mContext, values[0]);
                }

                @Override
                protected void onPostExecute(ObraTixAuth obraTixAuth) {
                    DialogUtil.dismissDialog();
                    // Only a real auth counts as a registration and completes the guest login;
                    // null results were already handled in doInBackground.
                    if(obraTixAuth != null){
                        collectApi = new CollectApi(mContext, "");
                        collectApi.reg(0, "", 0);
                        mBLAuth = obraTixAuth;
                        onTouristLoginSuccessWithAuth(mBLAuth);
                    }

                }
            };
            touristSubmitTask.executeOnExecutor(
                    ObraTixLoader.httpExecutorService, captcha);

        }
    }
    /**
     * Country id string shared by the reset, SMS and registration requests. It starts empty and
     * keeps the last resolved value whenever the code label is empty.
     */
    private String country_id = "";

    /**
     * Hands callingpid to ObraTixHelper.intentWelcome4LogReg, then closes this activity.
     */
    private void showWelcome() {
        new ObraTixHelper((Activity) mContext)
                .intentWelcome4LogReg(callingpid);
        finish();
    }

    /**
     * Hands callingpid to ObraTixHelper.intentTorist4LogReg, then closes this activity.
     */
    private void intentTourist() {
        new ObraTixHelper((Activity) mContext)
                .intentTorist4LogReg(callingpid);
        finish();
    }

    private boolean agree = false;
    /**
     * Defaults apply only until onCreate overwrites them with the config toggles.
     */
    private boolean isOpenNameReg = true;
    private boolean isOpenTouristLogin = true;
    private boolean isSwitchUser;
    /**
     * Completes an auto-login: saves the user with its auth, counts the login under the user's uid
     * and platform, and finishes. A null user only dismisses the progress dialog.
     */
    private void onLoginSuccessWithUser(UserParcelable user,ObraTixAuth auth){

        DialogUtil.dismissDialog();
        if (user == null) {
            return;
        }
        ObraTixLoader.userDAO.saveUserInfoWithUser(user, auth);
        collectApi = new CollectApi(mContext, String.valueOf(user.uid));
        collectApi.login(0, user.nickname, user.platform, 0);
        finish();

    }
    /**
     * Third-party login success: clears all stored user data, saves the new auth under its
     * provider type and rebuilds the result from what UserModel returns. Nickname falls back to
     * uid, and username falls back to nickname, so with uid "42" and both names empty, both become
     * "42". refresh_token carries the stored third_accessKey.
     */
    private void onLoginSuccessWithForeignAuth(ObraTixAuth resultAuth, int type) {
        if (resultAuth != null) {
            mBLAuth = resultAuth;
            ObraTixLoader.userDAO.clearAllUserinfo();
            ObraTixLoader.userDAO.saveUserInfo(resultAuth, type);
            collectApi = new CollectApi(mContext,
                    mBLAuth.mMid);
            collectApi.login(0, mBLAuth.mUName, type, 0);

            JSONObject result = new JSONObject();

            mUser = new UserModel(mContext).getUserinfo();
            String resultNickname = mUser.uid;
            if (!TextUtils.isEmpty(mUser.nickname))
                resultNickname = mUser.nickname;
            String resultUsername = resultNickname;
            if (!TextUtils.isEmpty(mUser.username))
                resultUsername = mUser.username;

            String welcome = getResources().getString(
                    BSGameSDKR.string.obratix_welcome);
            ToastUtil.showCustomToastLong(mContext,  mBLAuth.mUName +welcome);
            try {
                result.put("result", "1");
                result.put("uid", mUser.uid);
                result.put("username", resultUsername);
                result.put("nickname", resultNickname);
                result.put("access_token", mUser.access_token);
                result.put("expire_times", mUser.expire_in);
                result.put("refresh_token", mUser.third_accessKey);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishing(result);
        }
    }

    /**
     * Password login success: stores the auth with the typed credentials and counts the login
     * under mBLAuth.mMid, using mUName as the name when username is empty. Both callers pass true
     * for isSaveUNamepwd, so the username list always gets the pair; a repeated username
     * overwrites its old password.
     */
    private void onLoginSuccessWithAuth(ObraTixAuth resultAuth, boolean isSaveUNamepwd) {
        DialogUtil.dismissDialog();
        if (resultAuth != null) {
            mBLAuth = resultAuth;
            ObraTixLoader.userDAO.saveUserInfo(mBLAuth, username, password);
            String uid = mBLAuth.mMid;
            String loginName = username;
            if (TextUtils.isEmpty(loginName))
                loginName = mBLAuth.mUName;
            collectApi = new CollectApi(mContext, uid);
            collectApi.login(0, loginName, 0, 0);

            UNamePwdMap uNamePwdMap = mUsernameListModel.getUNameList();
            if (isSaveUNamepwd) {
                uNamePwdMap.mUNamepwdMap.put(username, password);
            }
            mUsernameListModel.putUNamePwdMap(uNamePwdMap);

            JSONObject result = new JSONObject();

            // The result is built from the UserModel record that saveUserInfo just wrote, with the
            // same fallback chain: nickname from uid, username from nickname.
            mUser = new UserModel(mContext).getUserinfo();
            String resultUid = String.valueOf(mUser.uid);
            String resultNickname = resultUid;
            if (!TextUtils.isEmpty(mUser.nickname))
                resultNickname = mUser.nickname;
            String resultUsername = resultNickname;
            if (!TextUtils.isEmpty(mUser.username))
                resultUsername = mUser.username;

            String welcome = getResources().getString(
                    BSGameSDKR.string.obratix_welcome);
            ToastUtil.showCustomToastLong(mContext, mBLAuth.mUName +welcome);
            try {
                result.put("result", "1");
                result.put("uid", resultUid);
                result.put("username", resultUsername);
                result.put("nickname", resultNickname);
                result.put("access_token", mUser.access_token);
                result.put("expire_times", mUser.expire_in);
                result.put("refresh_token", mUser.refresh_token);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }

            finishing(result);

        }
    }

    private APScrollView scrollViewLogin, scrollViewReg;
    private CheckBoxAgreeLayout checkBoxAgreeLayout_register_submit;

    /**
     * Prefills the login form from the stored user: the username when non-empty and
     * original_password when non-empty. An exception while reading is logged, and the form keeps
     * whatever was set before it.
     */
    private void initForm() {

        if (model == null)
            model = new UserModel(mContext);
        UserParcelable user;
        try {
            user = model.getUserinfo();
            username = user.username;
            if (!TextUtils.isEmpty(username)) {
                edit_username_login.setText(username);
            }
            edit_passwd_login.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            if (!TextUtils.isEmpty(user.original_password)) {
                password = user.original_password;
                edit_passwd_login.setText(password);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    /**
     * Completes a stored guest's auto-login. Tokens and expiries come from resultUser,
     * last_login_time and is_login are refreshed, and the nickname falls back to the uid when the
     * auth has none. It ends by opening the tourist screen through intentTourist, not through
     * finishing.
     */
    private void onTouristLoginSuccessWithUser(TouristUserParceable resultUser, ObraTixAuth resultAuth) {
        //退出当前用户  游客登陆前准备
        ObraTixLoader.utils.loginoutUser(mContext);
        DialogUtil.dismissDialog();

        if (resultUser == null) {
            return;
        }
        TouristUserParceable touristUser = mTouristUserModel.getTouristUserinfo();
        touristUser.access_token = resultUser.access_token;
        touristUser.refresh_token = resultUser.refresh_token;
        touristUser.expire_in = resultUser.expire_in;
        touristUser.long_expire_in = resultUser.long_expire_in;
        touristUser.last_login_time = BSAuthApiConifg.getSystemTime();
        touristUser.is_login = true;

        if (resultAuth != null) {
            touristUser.nickname = (resultAuth.mUName != null && !TextUtils.isEmpty(resultAuth.mUName)) ? resultAuth.mUName : "" + resultUser.uid;
            touristUser.avatar = resultAuth.mAvatar;
            touristUser.s_avatar = resultAuth.mBig_Avatar;
        }
        mTouristUserModel.putTouristUserinfo(touristUser);
        String uid = String.valueOf(resultUser.uid);

        collectApi = new CollectApi(mContext, uid);
        collectApi.login(0, resultUser.nickname, 0, 0);

        intentTourist();
    }

    /**
     * Completes a fresh guest login; resultAuth must be non-null because it is dereferenced at
     * once. The auth is saved as the guest record, and its access key is reported as both
     * access_token and refresh_token. mUName, or else the uid, becomes username and nickname. The
     * JSON is kept in resultJson and delivered through finishing.
     */
    private void onTouristLoginSuccessWithAuth(ObraTixAuth resultAuth) {
        //退出当前用户登陆情况
        ObraTixLoader.utils.loginoutUser(mContext);
        LogUtils.d("----resultAuth----",resultAuth.toString()) ;
        DialogUtil.dismissDialog();
        mBLAuth = resultAuth;
        JSONObject result = new JSONObject();
        saveTouristInfoWithAuth(mBLAuth);
        String uid = mBLAuth.mMid;
        String accessToken = mBLAuth.mAccessKey;
        String expire_times = mBLAuth.mExpires;
        String refresh_token = mBLAuth.mAccessKey;

        String resultUsername = uid;
        if (!TextUtils.isEmpty(resultAuth.mUName))
            resultUsername = resultAuth.mUName;
        String resultNickname = uid;
        if (!TextUtils.isEmpty(resultAuth.mUName))
            resultNickname = resultAuth.mUName;

        String tourist = "";
        tourist += getResources().getString(
                BSGameSDKR.string.obratix_tourist)+mBLAuth.mUName +getResources().getString(
                BSGameSDKR.string.obratix_welcome);
        ToastUtil.showCustomToastLong(mContext, tourist);
        try {
            result.put("result", "1");
            result.put("uid", uid);
            result.put("username", resultUsername);
            result.put("nickname", resultNickname);
            result.put("access_token", accessToken);
            result.put("expire_times", expire_times);
            result.put("refresh_token", refresh_token);
            resultJson = result;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        collectApi = new CollectApi(mContext, uid);
        collectApi.login(0, resultUsername, 0, 0);

        finishing(result);
    }

    /**
     * Replaces the stored guest record with one built from auth. mMid, mExpires and mLongExpires
     * are parsed as numbers, so non-numeric values throw NumberFormatException. A null mUName
     * leaves the nickname unset.
     */
    public void saveTouristInfoWithAuth(
            ObraTixAuth auth) {
        TouristUserParceable user = new TouristUserParceable();
        user.uid = Integer.valueOf(auth.mMid);
        if (auth.mUName != null)
            user.nickname = auth.mUName;
        user.access_token = auth.mAccessKey;
        user.refresh_token = auth.mAccessKey;
        user.expire_in = Long.valueOf(auth.mExpires);
        user.long_expire_in = Long.valueOf(auth.mLongExpires);
        user.avatar = auth.mAvatar;
        user.s_avatar = auth.mBig_Avatar;
        user.last_login_time = BSAuthApiConifg.getSystemTime();
        user.is_login = true;
        mTouristUserModel.putTouristUserinfo(user);
    }

    /**
     * Third-party results are consumed first. Request 2211 comes from checkTouristToAgreeLicense:
     * result 1202 starts the guest login, 1203 shows an error toast, and any other result does
     * nothing. Request 2214 shows the same toast whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (thirdpartyLoginManager.handleResult(requestCode,resultCode,data)){
            return;
        }
        else if(requestCode == 2211){

            if (resultCode == 1202) {
                //如果是游客登录，不要额外弹出提示，已经在协议页进行了相应的提醒

                doTouristSubmit("");
            } else if (resultCode == 1203) {
                ToastUtil.showCustomToast(this,
                        this.getString(BSGameSDKR.string.obratix_error_value3));
                return;
            }
        }
        else if(requestCode == 2214) {
            ToastUtil.showCustomToast(this,
                    this.getString(BSGameSDKR.string.obratix_error_value3));
        }

    }

    /**
     * Rebuilds the saved-username dropdown from UsernameListModel every time it opens. Deleting a
     * row removes it from the stored map, writes the map back and updates the popup; picking a row
     * fills in the username and its saved password. Dismissal sets the switch image back to HIDE,
     * so the next tap fires SHOW again.
     */
    private void showUserPopupWindowOptimized() {
        final PopLayoutHelper popLayoutHelper = new PopLayoutHelper(this);
        mUserAutoViewAdapter = new UserAutoViewAdapter(mContext);
        mUserAutoViewAdapter.setDelOnClickListener(new UserAutoViewAdapter.DelOnClickListener() {
            @Override
            public void delOnClick(View view, int position) {
                String key = mUserAutoViewAdapter.mList.get(position);
                UNamePwdMap uNamePwdMap = mUsernameListModel.getUNameList();
                uNamePwdMap.mUNamepwdMap.remove(key);
                mUsernameListModel.putUNamePwdMap(uNamePwdMap);
                mUserAutoViewAdapter.mList.remove(key);
                mUserAutoViewAdapter.notifyDataSetChanged();
                popLayoutHelper.update();

            }
        });

        mUserList = new ArrayList<>();
        mUserMap = mUsernameListModel.getUNameList().mUNamepwdMap;
        Iterator<String> iterator = mUserMap.keySet().iterator();
        while (iterator.hasNext()) {

            mUserList.add(iterator.next());
        }

        mUserAutoViewAdapter.mList.addAll(mUserList);
        popLayoutHelper.setData(mUserAutoViewAdapter, new PopLayoutHelper.SelectCallBack() {
            @Override
            public void onCallBack(Object o, int pos) {
                String key = mUserAutoViewAdapter.mList.get(pos);
                edit_username_login.setText(key+"");
                String value = mUsernameListModel.getUNameList().mUNamepwdMap.get(key);
                edit_passwd_login.setText(value+"");
            }
        });
        View popRoot = findViewById(BSGameSDKR.id.obratix_id_usernameLayout);
        popRoot.setBackgroundResource(BSGameSDKR.drawable.obratix_pop_tel_code_root_layout_layerlist);
        popLayoutHelper.showPopLayout(popRoot, loginMainLayout, new PopLayoutHelper.DismissCallBack() {
            @Override
            public void onDismiss() {
                switchImg_username_more.setStatus(SwitchImg.HIDE);
            }
        });


    }

    /**
     * Calls dismiss on every checker thread that exists, through the CheckedThread type, before
     * the auto-login fallbacks start a new one.
     */
    private void threadDismiss(){
        if(mOneLoginCheckedThread != null){
            ((CheckedThread)mOneLoginCheckedThread).dismiss();
        }
        if(mLoginCheckedThread != null){
            ((CheckedThread)mLoginCheckedThread).dismiss();
        }
        if(mTouristLoginCheckedThread != null){
            ((CheckedThread)mTouristLoginCheckedThread).dismiss();
        }
    }

    /**
     * Back navigation follows currLayout first and entrance second. Authentication shows a hint,
     * the point pane ignores back and coupon delivers resultJson. Captcha states return to the
     * pane that opened them, and submit returns to register. Register or name registration cancels
     * with error_code 6001 when it was the entry screen and otherwise goes to login.
     */
    @Override
    public void onBackPressed() {
        if (currLayout == ENTRANCE_FROM_AUTHENTICATION) {
            ToastUtil.showCustomToast(mContext,
                    BSGameSDKR.string.obratix_pelase_authorization_first);
        } else if (currLayout == ENTRANCE_FROM_POINT) {
            return;
        } else if (currLayout == ENTRANCE_FROM_COUPON) {
            finishing(resultJson);
        } else if (currLayout == ENTRANCE_FROM_REG_UNAME) {
            if (entrance == ENTRANCE_FROM_REG_UNAME) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", getResources().getString(
                            BSGameSDKR.string.obratix_user_register_cancel));
                    result.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(result);
            } else
                showLogin();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_TOURIST) {
            showLogin();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_RESET_PWD) {
            showResetPwd();
        } else if (currLayout == ENTRANCE_FORM_RESET_PWD) {
            showLogin();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG) {

            showRegister();
        } else if (currLayout == ENTRANCE_FROM_CAPTCHA_FROM_REG_SUBMIT) {

            showSubmitRegister();

        } else if (currLayout == ENTRANCE_FROM_REG_SUBMIT) {

            showRegister();

        } else if (currLayout == ENTRANCE_FROM_REG) {

            if (entrance == ENTRANCE_FROM_REG) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", getResources().getString(
                            BSGameSDKR.string.obratix_user_register_cancel));
                    result.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(result);
            } else
                showLogin();

        } else if (entrance == ENTRANCE_FROM_LOGIN) {
            // Only the login pane itself cancels with 6002; any other pane in a login session
            // returns to login.
            if (currLayout == ENTRANCE_FROM_LOGIN) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", getResources().getString(
                            BSGameSDKR.string.obratix_user_login_cancel));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(result);
            } else
                showLogin();

        } else {
            // Reached when entrance is not login and no pane branch matched, for example the
            // activation pane (3) in a registration session. It reports a registration
            // cancellation.
            JSONObject result = new JSONObject();
            try {
                result.put("result", -1);
                result.put("error_msg", getResources().getString(
                        BSGameSDKR.string.obratix_user_register_cancel));
                result.put("error_code", 6001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishing(result);
        }
    }

    /**
     * Stores result as a string in ObraTixHelper.resultMap under callingpid, notifies every thread
     * waiting on that pid's lock in lockMap, and finishes. A null result skips the store. If no
     * lock is registered, synchronizing on null throws and the catch absorbs it, so finish still
     * runs.
     */
    protected void finishing(JSONObject result) {
        if (result != null) {
            ObraTixHelper.resultMap.put(callingpid, result.toString());

        }

        //建立一个同步对象，保证与下一会话结果调用的同步
        Integer lock = ObraTixHelper.lockMap.get(callingpid);
        try {

            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();

    }

    /**
     * Replaces a null intent with an empty one before handing it to the platform.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (null == intent)
            intent = new Intent();

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Removes queued handler messages so a late SHOW_* code cannot reach the panes after
     * destruction. Both countdowns are cancelled so their ticks stop updating the buttons.
     */
    @Override
    protected void onDestroy() {
        DialogUtil.dismissDialog();
        if (mUserPopupWindow != null) {
            mUserPopupWindow.dismiss();
            mUserPopupWindow = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (btn_obtain_reg_countDownTimer != null) {
            btn_obtain_reg_countDownTimer.cancel();
            btn_obtain_reg_countDownTimer = null;
        }
        if (reset_pwd_obtain_countDownTimer != null) {
            reset_pwd_obtain_countDownTimer.cancel();
            reset_pwd_obtain_countDownTimer = null;
        }
        super.onDestroy();
    }

}
