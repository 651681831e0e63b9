package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.ObraTixAgreementActivity;
import com.obratix.android.activity.ResetPasswordActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.api.CheckedThread;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.dialog.BSRevokeRoleDialog;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.model.UsernameListModel;
import com.obratix.android.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Issue 5: ObraTix.login and ObraTix.register through the notice and login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String TEL = "0912345678";
    private GameHost host;
    private GameHost.Listener listener = new GameHost.Listener();

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        host.server.userAgreementState = "0";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // ---- playing the game and the user

    /** Initializes once the test has set the server up; waits for the switch answer too. */
    private void start() {
        if (host.sdk == null) {
            host.initialize();
            host.await(() -> Utils.getSwitchOfAgreement(host.app) == Integer.parseInt(host.server.userAgreementState));
        }
    }

    /** ObraTix.login up to the login screen (no notice). */
    private Login_RegActivity openLogin() {
        start();
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        return host.launch(Login_RegActivity.class);
    }

    /** A full password login of the account; returns the game's answer. */
    private Bundle passwordLogin(String name, String password) {
        Login_RegActivity login = openLogin();
        type(login, R.id.obratix_edit_username_login, name);
        type(login, R.id.obratix_edit_password_login, password);
        click(login, R.id.obratix_buttonLogin);
        host.await(listener);
        assertNotNull("" + listener.failed + listener.error, listener.success);
        Bundle answer = listener.success;
        listener = new GameHost.Listener();
        return answer;
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private void awaitToast(String text) {
        host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    /** Hands the started screen's result back to the screen that asked for it. */
    private static void answer(Activity caller, Activity started) {
        ShadowActivity result = shadowOf(started);
        assertTrue(started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    /** Opens a dial-code or saved-accounts popup and returns its list. */
    private ListView popupList(Activity a, int opener) {
        a.findViewById(opener).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.obratix_pop_tel_code_listview);
    }

    private static void pick(ListView list, Object item) {
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue("no " + item, position >= 0);
        list.performItemClick(null, position, position);
    }

    private static Object field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // ---- 1. notice

    @Test
    public void textNoticeIsShownThenTheButtonGoesOnToLogin() {
        host.server.hasNotice = 1;
        host.server.noticeContent = "今晚維護";
        start();
        host.sdk.login(listener);
        NoticeActivity notice = host.launch(NoticeActivity.class);
        host.await(() -> shown(notice, R.id.obratix_id_notice_content));
        assertEquals("今晚維護", text(notice, R.id.obratix_id_notice_content));
        click(notice, R.id.obratix_id_notice_btn);
        assertTrue(shown(host.launch(Login_RegActivity.class), R.id.obratix_loginLayout));
    }

    @Test
    public void imageNoticeLoadsTheServersPicture() {
        host.server.hasNotice = 1;
        host.server.noticeType = 2;
        start();
        host.sdk.login(listener);
        NoticeActivity notice = host.launch(NoticeActivity.class);
        ImageView image = notice.findViewById(R.id.obratix_id_notice_img);
        host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(image.isShown());
    }

    @Test
    public void closedLoginAnswers91001() {
        host.server.openLogin = 0;
        start();
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        host.await(listener);
        assertEquals(91001, listener.failed.getCode());
    }

    // ---- 2. username and password

    @Test
    public void passwordLoginAnswersWithTheUserAndStoresIt() {
        String uid = host.server.addAccount(TEL, "Neko", "secret1");
        Bundle answer = passwordLogin(TEL, "secret1");
        assertEquals(uid, answer.getString("uid"));
        assertEquals(TEL, answer.getString("username"));
        assertEquals("Neko", answer.getString("nickname"));
        assertEquals(uid, host.server.uidOfToken(answer.getString("access_token")));
        assertEquals(answer.getString("access_token"), answer.getString("refresh_token"));
        assertTrue(Long.parseLong(answer.getString("expire_times")) > System.currentTimeMillis());

        UserParcelable stored = new UserModel(host.app).getUserinfo();
        assertEquals(uid, stored.uid);
        assertEquals(answer.getString("access_token"), stored.access_token);
        assertEquals("secret1", new UsernameListModel(host.app).getUNameList().mUNamepwdMap.get(TEL));
        assertEquals(uid, new UserinfoCacheModel(host.app).getUserinfoCache().mUserinfoList.get(TEL).uid);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsTheForm() {
        host.server.addAccount(TEL, null, "secret1");
        Login_RegActivity login = openLogin();
        type(login, R.id.obratix_edit_username_login, TEL);
        type(login, R.id.obratix_edit_password_login, "secret9");
        click(login, R.id.obratix_buttonLogin);
        awaitToast(ObraTixExceptionCode.getErrorMessage(ObraTixExceptionCode.E_PASSWORD_ERROR));
        assertTrue(shown(login, R.id.obratix_loginLayout));
        assertFalse(login.isFinishing());
        assertFalse(listener.answered());
    }

    @Test
    public void loginFormRefusesEmptyAndShortFieldsWithoutAsking() {
        Login_RegActivity login = openLogin();
        type(login, R.id.obratix_edit_username_login, "");
        click(login, R.id.obratix_buttonLogin);
        assertEquals(string(R.string.obratix_please_input_username), ShadowToast.getTextOfLatestToast());
        type(login, R.id.obratix_edit_username_login, TEL);
        type(login, R.id.obratix_edit_password_login, "");
        click(login, R.id.obratix_buttonLogin);
        assertEquals(string(R.string.obratix_please_input_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.obratix_edit_password_login, "12345");
        click(login, R.id.obratix_buttonLogin);
        assertEquals(string(R.string.obratix_password_format_error_please_input_again), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- 3. auto-login

    @Test
    public void secondLoginAnswersWithoutTheForm() {
        String uid = host.server.addAccount(TEL, "Neko", "secret1");
        String token = passwordLogin(TEL, "secret1").getString("access_token");
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        Login_RegActivity login = host.launch(Login_RegActivity.class);
        assertFalse(shown(login, R.id.obratix_login_main));
        host.await(listener);
        assertEquals(uid, listener.success.getString("uid"));
        assertEquals(token, listener.success.getString("access_token"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedTokenFallsBackToTheForm() {
        String uid = host.server.addAccount(TEL, null, "secret1");
        passwordLogin(TEL, "secret1");
        host.server.revokeTokens(uid);
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        Login_RegActivity login = host.launch(Login_RegActivity.class);
        host.await(() -> shown(login, R.id.obratix_loginLayout));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.obratix_login_failed)));
        assertNull(new UserModel(host.app).getUserinfo().access_token);
        assertFalse(listener.answered());
    }

    @Test
    public void unreachableServerSkipsTheNoticeAndLogsInTheCachedUser() throws Exception {
        String uid = host.server.addAccount(TEL, null, "secret1");
        passwordLogin(TEL, "secret1");
        host.server.stop();
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        host.launch(Login_RegActivity.class);
        host.await(listener);
        assertEquals(uid, listener.success.getString("uid"));
        CheckedThread checker = (CheckedThread) field(Login_RegActivity.class, "mOneLoginCheckedThread");
        assertTrue(checker.isAlive());
        checker.dismiss();
        checker.interrupt();
    }

    // ---- 4. saved accounts

    @Test
    public void savedAccountIsPickedIntoTheFormAndDeleted() {
        UNamePwdMap saved = new UNamePwdMap();
        saved.mUNamepwdMap.put("alice", "alice-pw");
        saved.mUNamepwdMap.put("bob", "bob-pw");
        new UsernameListModel(host.app).putUNamePwdMap(saved);
        Login_RegActivity login = openLogin();

        pick(popupList(login, R.id.obratix_id_more_user), "bob");
        assertEquals("bob", text(login, R.id.obratix_edit_username_login));
        assertEquals("bob-pw", text(login, R.id.obratix_edit_password_login));

        ListView list = popupList(login, R.id.obratix_id_more_user);
        int alice = ((java.util.List<?>) listAdapterItems(list)).indexOf("alice");
        list.getAdapter().getView(alice, null, list).findViewById(R.id.obratix_id_item_user_del).performClick();
        Map<String, String> left = new UsernameListModel(host.app).getUNameList().mUNamepwdMap;
        assertFalse(left.containsKey("alice"));
        assertTrue(left.containsKey("bob"));
        assertEquals(1, list.getAdapter().getCount());
    }

    private static java.util.List<Object> listAdapterItems(ListView list) {
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    // ---- 5. activation

    @Test
    public void activationCodeCompletesTheLoginAndAWrongOneIsRefused() {
        host.server.activationRequired = true;
        host.server.addActivationCode("ACT-1");
        String uid = host.server.addAccount(TEL, null, "secret1");
        Login_RegActivity login = openLogin();
        type(login, R.id.obratix_edit_username_login, TEL);
        type(login, R.id.obratix_edit_password_login, "secret1");
        click(login, R.id.obratix_buttonLogin);
        host.await(() -> shown(login, R.id.obratix_activateLayout));

        type(login, R.id.obratix_edit_activate, "NOPE");
        click(login, R.id.obratix_button_activate);
        host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("激活失敗:"));
        assertFalse(listener.answered());

        type(login, R.id.obratix_edit_activate, "ACT-1");
        click(login, R.id.obratix_button_activate);
        host.await(listener);
        assertEquals(uid, listener.success.getString("uid"));
    }

    // ---- 6. cool-off

    @Test
    public void coolOffLoginConfirmedRestoresTheAccountAndLoginGoesOn() {
        String uid = host.server.addAccount(TEL, null, "secret1");
        host.server.startCoolOff(uid);
        Login_RegActivity login = openLogin();
        type(login, R.id.obratix_edit_username_login, TEL);
        type(login, R.id.obratix_edit_password_login, "secret1");
        click(login, R.id.obratix_buttonLogin);
        host.await(() -> ShadowDialog.getLatestDialog() instanceof BSRevokeRoleDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.gs_id_under_delete_revoke).performClick();
        awaitToast(string(R.string.obratix_revoke_account_success));
        assertFalse(host.server.account(uid).inCoolOff());

        click(login, R.id.obratix_buttonLogin);
        host.await(listener);
        assertEquals(uid, listener.success.getString("uid"));
    }

    @Test
    public void coolOffCancelledReturnsToTheForm() {
        String uid = host.server.addAccount(TEL, null, "secret1");
        passwordLogin(TEL, "secret1");
        host.server.startCoolOff(uid);
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        Login_RegActivity login = host.launch(Login_RegActivity.class);
        host.await(() -> ShadowDialog.getLatestDialog() instanceof BSRevokeRoleDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.gs_id_under_delete_cancel).performClick();
        host.await(() -> shown(login, R.id.obratix_loginLayout));
        assertTrue(host.server.account(uid).inCoolOff());
        assertFalse(listener.answered());
    }

    // ---- 7. tourist

    @Test
    public void guestButtonLogsInANewTourist() {
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_toursitLogin);
        host.await(listener);
        String uid = listener.success.getString("uid");
        assertTrue(host.server.account(uid).isTourist());
        assertEquals(uid, host.server.uidOfToken(listener.success.getString("access_token")));
        assertEquals(listener.success.getString("access_token"), listener.success.getString("refresh_token"));
    }

    @Test
    public void guestLoginAsksForTheAgreementFirst() {
        host.server.userAgreementState = "1";
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_toursitLogin);
        host.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals(2211, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        LicenseAgreementActivity license = host.launch(LicenseAgreementActivity.class);

        // refused: the toast, and no login
        shadowOf(login).receiveResult(license.getIntent(), 1203, null);
        assertEquals(string(R.string.obratix_error_value3), ShadowToast.getTextOfLatestToast());

        // the agreement's name opens the agreement
        TextView tip = license.findViewById(R.id.obratix_license_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        host.launch(ObraTixAgreementActivity.class);

        click(license, R.id.obratix_license_btn_confirm);
        assertEquals(1202, shadowOf(license).getResultCode());
        answer(login, license);
        host.await(listener);
        assertTrue(host.server.account(listener.success.getString("uid")).isTourist());
    }

    @Test
    public void storedTouristLogsInAgainThroughTouristActivity() {
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_toursitLogin);
        host.await(listener);
        String uid = listener.success.getString("uid");
        listener = new GameHost.Listener();

        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        host.launch(Login_RegActivity.class);
        TouristActivity tourist = host.launch(TouristActivity.class);
        click(tourist, R.id.obratix_id_tourist_enter);
        host.await(listener);
        assertEquals(uid, listener.success.getString("uid"));
    }

    // ---- 8. phone registration

    /** Fills the SMS step of the register panel and submits it. */
    private void submitRegistration(Login_RegActivity screen, String tel, String password) {
        type(screen, R.id.obratix_edit_captcha, host.server.lastSmsCode(tel));
        type(screen, R.id.obratix_edit_nicename_reg, "");
        type(screen, R.id.obratix_edit_password_reg, password);
        ((ViewGroup) screen.findViewById(R.id.obratix_id_checkboxAgreeLayout_register_submit)).getChildAt(0).performClick();
        click(screen, R.id.obratix_Submit_reg);
    }

    @Test
    public void phoneRegistrationFromTheLoginScreenFillsTheFormForLogin() {
        String tel = "0911222333";
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_buttonReg);
        assertTrue(shown(login, R.id.obratix_register_get_captchaLayout));
        host.await(() -> com.obratix.android.utils.AreaDefault.mCountries.size() == 3);
        pick(popupList(login, R.id.obratix_register_tel_code_layout), "+852");
        assertEquals("+852", text(login, R.id.obratix_register_code));
        type(login, R.id.obratix_edit_username_reg, tel);
        click(login, R.id.obratix_id_reg_btn_next);
        host.await(() -> shown(login, R.id.obratix_register_submitLayout));
        assertTrue(text(login, R.id.obratix_id_register_obtain).matches("\\d+"));

        submitRegistration(login, tel, "secret2");
        host.await(() -> shown(login, R.id.obratix_loginLayout));
        assertEquals(2, host.server.accountByTel(tel).countryId);
        assertEquals(tel, text(login, R.id.obratix_edit_username_login));
        click(login, R.id.obratix_buttonLogin);
        host.await(listener);
        assertEquals(host.server.accountByTel(tel).uid, listener.success.getString("uid"));
    }

    @Test
    public void registerWithTheImageCaptchaAnswersResult1() {
        String tel = "0911444555";
        host.server.captchaRequired = true;
        start();
        host.sdk.register(listener);
        Login_RegActivity screen = host.launch(Login_RegActivity.class);
        type(screen, R.id.obratix_edit_username_reg, tel);
        click(screen, R.id.obratix_id_reg_btn_next);
        host.await(() -> shown(screen, R.id.obratix_captchaLayout) && host.server.captchaText(CoreModel.udid) != null);
        ImageView image = screen.findViewById(R.id.obratix_captcha_img);
        host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        type(screen, R.id.obratix_captcha_edit, host.server.captchaText(CoreModel.udid).toLowerCase());
        click(screen, R.id.obratix_captcha_login);
        host.await(() -> shown(screen, R.id.obratix_register_submitLayout));

        submitRegistration(screen, tel, "secret3");
        host.await(listener);
        assertTrue(listener.success.getString("result").contains("\"result\":\"1\""));
        assertEquals("secret3", host.server.accountByTel(tel).password);
    }

    @Test
    public void registerWithoutNetworkShowsTheDialogAndAnswers2002() {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        host.sdk.register(listener);
        host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(listener);
        assertEquals(2002, listener.error.getCode());
    }

    // ---- 9. password reset

    @Test
    public void nativeResetSetsTheNewPasswordForLogin() {
        String uid = host.server.addAccount(TEL, null, "secret1");
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_forgetPwd);
        assertTrue(shown(login, R.id.obratix_resetPwdLayout));
        type(login, R.id.obratix_edit_username_reset_pwd, TEL);
        click(login, R.id.obratix_id_reset_pwd_obtain);
        awaitToast(string(R.string.obratix_already_send_verification_code));
        type(login, R.id.obratix_edit_captcha_reset_pwd, host.server.lastSmsCode(TEL));
        type(login, R.id.obratix_edit_password_reset_pwd, "newpass1");
        click(login, R.id.obratix_determine_reset_pwd);
        awaitToast(string(R.string.obratix_modify_success));
        assertTrue(shown(login, R.id.obratix_loginLayout));

        type(login, R.id.obratix_edit_username_login, TEL);
        type(login, R.id.obratix_edit_password_login, "newpass1");
        click(login, R.id.obratix_buttonLogin);
        host.await(listener);
        assertEquals(uid, listener.success.getString("uid"));
    }

    @Test
    public void webResetOpensTheServersPage() {
        host.server.findPasswordState = "1";
        host.server.findPasswordUrl = "https://example.invalid/reset";
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_forgetPwd);
        ResetPasswordActivity reset = host.launch(ResetPasswordActivity.class);
        assertEquals("https://example.invalid/reset",
                shadowOf((android.webkit.WebView) reset.findViewById(R.id.obratix_id_web)).getLastLoadedUrl());
        assertTrue(shown(login, R.id.obratix_loginLayout));
    }

    // ---- 10. close and back

    @Test
    public void backWalksTheLoginPanelsThenCancels6002() {
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_buttonReg);
        login.onBackPressed();
        assertTrue(shown(login, R.id.obratix_loginLayout));
        assertFalse(shown(login, R.id.obratix_registerLayout));
        click(login, R.id.obratix_textview_login_forgetPwd);
        click(login, R.id.obratix_title_back);
        assertTrue(shown(login, R.id.obratix_loginLayout));
        assertFalse(shown(login, R.id.obratix_resetPwdLayout));
        login.onBackPressed();
        host.await(listener);
        assertEquals(6002, listener.failed.getCode());
    }

    @Test
    public void registrationBackWalksItsStepsAndCloseCancels6001() {
        start();
        host.sdk.register(listener);
        Login_RegActivity screen = host.launch(Login_RegActivity.class);
        type(screen, R.id.obratix_edit_username_reg, "0911666777");
        click(screen, R.id.obratix_id_reg_btn_next);
        host.await(() -> shown(screen, R.id.obratix_register_submitLayout));
        screen.onBackPressed();
        assertTrue(shown(screen, R.id.obratix_register_get_captchaLayout));
        assertFalse(shown(screen, R.id.obratix_register_submitLayout));
        click(screen, R.id.obratix_title_close);
        host.await(listener);
        assertEquals(6001, listener.failed.getCode());
    }

    // ---- the panels, as a person sees them

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotsOfTheLoginRegisterAndResetPanels() throws Exception {
        Login_RegActivity login = openLogin();
        GameHost.screenshot(login, "login");
        click(login, R.id.obratix_buttonReg);
        GameHost.screenshot(login, "register");
        login.onBackPressed();
        click(login, R.id.obratix_textview_login_forgetPwd);
        GameHost.screenshot(login, "reset");
        assertTrue(new java.io.File("target/screens/reset.png").length() > 0);
    }
}
