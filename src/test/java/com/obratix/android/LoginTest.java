/*
 * These tests drive the SDK's login and register calls end to end against the server. Each test
 * shapes the server (notices, accounts, codes, switches), goes through the screens with
 * LoginFlow's helpers, and checks the Bundle or error code the game's Listener gets, plus what the
 * SDK stored on the device. The tests are grouped by flow: notice, password login, auto-login with
 * a stored token, saved accounts, activation, cool-off, tourist login, phone registration,
 * password reset, back and close, and screenshots of the panels. Screens are reached only through
 * intents the SDK started, so each launch also checks which screen comes next.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.ObraTixAgreementActivity;
import com.obratix.android.activity.ResetPasswordActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.OneLoginCheckedThread;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.model.UsernameListModel;
import com.obratix.android.utils.AreaDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** ObraTix.login and ObraTix.register through the notice and login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginFlow {

    // ---- 1. notice

    @Test
    public void textNoticeIsShownThenTheButtonGoesOnToLogin() {
        host.server.hasNotice = 1;
        host.server.noticeContent = "今晚維護";
        NoticeActivity notice = openNotice();
        // The content view shows only after the notice has come from the server, so the test waits
        // before reading its text.
        host.await(() -> shown(notice, R.id.obratix_id_notice_content));
        assertEquals("今晚維護", text(notice, R.id.obratix_id_notice_content));
        click(notice, R.id.obratix_id_notice_btn);
        assertTrue(shown(host.launch(Login_RegActivity.class), R.id.obratix_loginLayout));
    }

    @Test
    public void imageNoticeLoadsTheServersPicture() {
        host.server.hasNotice = 1;
        host.server.noticeType = 2;
        NoticeActivity notice = openNotice();
        ImageView image = notice.findViewById(R.id.obratix_id_notice_img);
        // The image is filled in once the download finishes, so the test polls for a bitmap
        // drawable. A width of 240 ties that bitmap to the picture the server sends.
        host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(image.isShown());
    }

    @Test
    public void closedLoginAnswers91001() {
        // With openLogin set to 0, the test expects the game to get failed with 91001; openNotice
        // still launches the notice screen first.
        host.server.openLogin = 0;
        openNotice();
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
        // Asking the server which uid owns the token shows the token is one the server issued for
        // this account.
        assertEquals(uid, host.server.uidOfToken(answer.getString("access_token")));
        // The test expects both tokens to be the same string.
        assertEquals(answer.getString("access_token"), answer.getString("refresh_token"));
        // expire_times is compared with the current time in milliseconds, so it must be a future
        // epoch-millisecond value.
        assertTrue(Long.parseLong(answer.getString("expire_times")) > System.currentTimeMillis());
        // Every log line Robolectric captured is searched for the token, so the SDK must not write
        // it to any log during login.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(answer.getString("access_token")));
        }

        // Three device stores are checked: the current user with its token, the saved
        // name-to-password map behind the saved-accounts popup, and the per-username info cache.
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
        submitLogin(login, TEL, "secret9");
        // getErrorMessage yields the text the SDK shows for the password error, so the test does
        // not depend on the wording.
        awaitToast(ObraTixExceptionCode.getErrorMessage(ObraTixExceptionCode.E_PASSWORD_ERROR));
        assertTrue(shown(login, R.id.obratix_loginLayout));
        assertFalse(login.isFinishing());
        assertFalse(listener.answered());
    }

    @Test
    public void loginFormRefusesEmptyAndShortFieldsWithoutAsking() {
        Login_RegActivity login = openLogin();
        // Each step leaves exactly one check failing: an empty username, then an empty password,
        // then the five-character 12345, which the form refuses as a bad format.
        type(login, R.id.obratix_edit_username_login, "");
        click(login, R.id.obratix_buttonLogin);
        assertEquals(string(R.string.obratix_please_input_username), ShadowToast.getTextOfLatestToast());
        submitLogin(login, TEL, "");
        assertEquals(string(R.string.obratix_please_input_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.obratix_edit_password_login, "12345");
        click(login, R.id.obratix_buttonLogin);
        assertEquals(string(R.string.obratix_password_format_error_please_input_again), ShadowToast.getTextOfLatestToast());
        // An always-true condition just idles the main looper once more, giving any request dialog
        // its chance to show. None is showing afterwards, so the form sent nothing.
        host.await(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 3. auto-login

    @Test
    public void secondLoginAnswersWithoutTheForm() {
        String uid = host.server.addAccount(TEL, "Neko", "secret1");
        String token = passwordLogin(TEL, "secret1").getString("access_token");
        Login_RegActivity login = openLogin();
        // With a stored token the form body stays hidden, and the answer arrives without the user
        // touching the screen.
        assertFalse(shown(login, R.id.obratix_login_main));
        Bundle answer = answered();
        assertEquals(uid, answer.getString("uid"));
        // The answer carries the token from the first login.
        assertEquals(token, answer.getString("access_token"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedTokenFallsBackToTheForm() {
        String uid = host.server.addAccount(TEL, null, "secret1");
        passwordLogin(TEL, "secret1");
        // Revoking the uid's tokens on the server makes the stored token fail on the next login.
        host.server.revokeTokens(uid);
        Login_RegActivity login = openLogin();
        host.await(() -> shown(login, R.id.obratix_loginLayout));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.obratix_login_failed)));
        // After the refusal the user record can still be read, but its token is gone.
        assertNull(new UserModel(host.app).getUserinfo().access_token);
        assertFalse(listener.answered());
    }

    @Test
    public void unreachableServerSkipsTheNoticeAndLogsInTheCachedUserWhoseCheckerReportsARefusal() throws Exception {
        String uid = host.server.addAccount(TEL, null, "secret1");
        passwordLogin(TEL, "secret1");
        // With the server stopped, the test expects the notice to be skipped and the cached user
        // to be answered, with a checker thread left running in the login activity's static field.
        host.server.stop();
        openLogin();
        assertEquals(uid, answered().getString("uid"));
        OneLoginCheckedThread checker = ReflectionHelpers.getStaticField(Login_RegActivity.class, "mOneLoginCheckedThread");
        assertTrue(checker.isAlive());

        // the server is back and refuses the token: the checker's next wake tells the game
        int[] invalid = new int[1];
        host.sdk.setAccountListener(() -> invalid[0]++);
        host.server.start();
        host.server.revokeTokens(uid);
        // The interrupt ends the checker's wait early, and join waits until the thread has
        // finished. check is then run directly on the test thread and must report the refusal by
        // returning true.
        checker.interrupt();
        checker.join();
        assertTrue(checker.check());
        // The account listener is told on a later main-looper turn, so the test waits for the
        // counter.
        host.await(() -> invalid[0] == 1);
    }

    // ---- 4. saved accounts

    @Test
    public void savedAccountIsPickedIntoTheFormAndDeleted() {
        UNamePwdMap saved = new UNamePwdMap();
        saved.mUNamepwdMap.put("alice", "alice-pw");
        saved.mUNamepwdMap.put("bob", "bob-pw");
        // The map is stored before the login screen opens, so the popup is built from these two
        // entries.
        new UsernameListModel(host.app).putUNamePwdMap(saved);
        Login_RegActivity login = openLogin();

        ListView list = popupList(login, R.id.obratix_id_more_user);
        // performItemClick with a null view calls the list's item-click listener for that
        // position, as a tap on the row would.
        list.performItemClick(null, indexOf(list, "bob"), 0);
        assertEquals("bob", text(login, R.id.obratix_edit_username_login));
        assertEquals("bob-pw", text(login, R.id.obratix_edit_password_login));

        list = popupList(login, R.id.obratix_id_more_user);
        // A row built by the adapter's own getView runs the same delete handler a visible row
        // would. Afterwards both the stored map and the adapter have lost alice, leaving bob as
        // the only row.
        list.getAdapter().getView(indexOf(list, "alice"), null, list).findViewById(R.id.obratix_id_item_user_del).performClick();
        Map<String, String> left = new UsernameListModel(host.app).getUNameList().mUNamepwdMap;
        assertFalse(left.containsKey("alice"));
        assertTrue(left.containsKey("bob"));
        assertEquals(1, list.getAdapter().getCount());
    }

    // ---- 5. activation

    @Test
    public void activationCodeCompletesTheLoginAndAWrongOneIsRefused() {
        host.server.activationRequired = true;
        // Only ACT-1 is registered with the server, so NOPE must be refused.
        host.server.addActivationCode("ACT-1");
        String uid = host.server.addAccount(TEL, null, "secret1");
        Login_RegActivity login = openLogin();
        submitLogin(login, TEL, "secret1");
        host.await(() -> shown(login, R.id.obratix_activateLayout));

        type(login, R.id.obratix_edit_activate, "NOPE");
        click(login, R.id.obratix_button_activate);
        host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("激活失敗:"));
        // A failed activation leaves the game unanswered and the panel in place, so the same panel
        // can take a second code.
        assertFalse(listener.answered());

        type(login, R.id.obratix_edit_activate, "ACT-1");
        click(login, R.id.obratix_button_activate);
        assertEquals(uid, answered().getString("uid"));
    }

    // ---- 6. cool-off

    @Test
    public void coolOffLoginConfirmedRestoresTheAccountAndLoginGoesOn() {
        String uid = host.server.addAccount(TEL, null, "secret1");
        // The account is put in cool-off before the form is submitted, so the submit raises the
        // restore dialog instead of an answer.
        host.server.startCoolOff(uid);
        Login_RegActivity login = openLogin();
        submitLogin(login, TEL, "secret1");
        tapRevokeDialog(R.id.gs_id_under_delete_revoke);
        awaitToast(string(R.string.obratix_revoke_account_success));
        assertFalse(host.server.account(uid).inCoolOff());

        // After the restore, the form still holds the name and password, and the test presses
        // login again to get the answer.
        click(login, R.id.obratix_buttonLogin);
        assertEquals(uid, answered().getString("uid"));
    }

    @Test
    public void coolOffCancelledReturnsToTheForm() {
        String uid = host.server.addAccount(TEL, null, "secret1");
        passwordLogin(TEL, "secret1");
        // Here the cool-off starts after a stored login, so the dialog comes from the auto-login
        // path with no form submitted.
        host.server.startCoolOff(uid);
        Login_RegActivity login = openLogin();
        tapRevokeDialog(R.id.gs_id_under_delete_cancel);
        host.await(() -> shown(login, R.id.obratix_loginLayout));
        // Cancelling leaves the account in cool-off on the server.
        assertTrue(host.server.account(uid).inCoolOff());
        assertFalse(listener.answered());
    }

    // ---- 7. tourist

    @Test
    public void guestButtonLogsInANewTourist() {
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_toursitLogin);
        Bundle answer = answered();
        String uid = answer.getString("uid");
        // The server-side flag shows the uid belongs to a new tourist account, and the token
        // lookup ties the answer to it.
        assertTrue(host.server.account(uid).isTourist());
        assertEquals(uid, host.server.uidOfToken(answer.getString("access_token")));
        assertEquals(answer.getString("access_token"), answer.getString("refresh_token"));
    }

    @Test
    public void guestLoginAsksForTheAgreementFirst() {
        // With the agreement switch on, which start waits for the SDK to see, the guest tap opens
        // the license screen for result instead of logging in.
        host.server.userAgreementState = "1";
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_toursitLogin);
        assertEquals(2211, requestCode(login));
        LicenseAgreementActivity license = host.launch(LicenseAgreementActivity.class);

        // refused: the toast, and no login
        shadowOf(login).receiveResult(license.getIntent(), 1203, null);
        assertEquals(string(R.string.obratix_error_value3), ShadowToast.getTextOfLatestToast());

        // the agreement's name opens the agreement
        TextView tip = license.findViewById(R.id.obratix_license_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        host.launch(ObraTixAgreementActivity.class);

        click(license, R.id.obratix_license_btn_confirm);
        // Confirm sets 1202 as the screen's result. answer then hands it to the login screen,
        // which goes on to the tourist login.
        assertEquals(1202, shadowOf(license).getResultCode());
        answer(login, license);
        assertTrue(host.server.account(answered().getString("uid")).isTourist());
    }

    @Test
    public void storedTouristLogsInAgainThroughTouristActivity() {
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_toursitLogin);
        String uid = answered().getString("uid");

        // The second openLogin still launches the login screen first, and the SDK then starts
        // TouristActivity for the stored tourist. Entering from it must answer the same uid.
        openLogin();
        TouristActivity tourist = host.launch(TouristActivity.class);
        click(tourist, R.id.obratix_id_tourist_enter);
        assertEquals(uid, answered().getString("uid"));
    }

    // ---- 8. phone registration

    /** Fills the SMS step of the register panel and submits it. */
    private void submitRegistration(Login_RegActivity screen, String tel, String password) {
        // The SMS code is read back from the server for this tel, so this step must follow a code
        // request.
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
        // The dial-code list loads from the server; the test waits until it holds the three areas
        // the test expects.
        host.await(() -> AreaDefault.mCountries.size() == 3);
        ListView codes = popupList(login, R.id.obratix_register_tel_code_layout);
        // The test later expects the account registered after picking +852 to have countryId 2.
        codes.performItemClick(null, indexOf(codes, "+852"), 0);
        assertEquals("+852", text(login, R.id.obratix_register_code));
        type(login, R.id.obratix_edit_username_reg, tel);
        click(login, R.id.obratix_id_reg_btn_next);
        host.await(() -> shown(login, R.id.obratix_register_submitLayout));
        // While its countdown runs, the resend button shows a number, so all digits means an SMS
        // code was sent.
        assertTrue(text(login, R.id.obratix_id_register_obtain).matches("\\d+"));

        submitRegistration(login, tel, "secret2");
        // After registering from the login screen, the SDK returns to the login panel with the new
        // tel filled in. Pressing login with no typing shows the password was kept as well.
        host.await(() -> shown(login, R.id.obratix_loginLayout));
        assertEquals(2, host.server.accountByTel(tel).countryId);
        assertEquals(tel, text(login, R.id.obratix_edit_username_login));
        click(login, R.id.obratix_buttonLogin);
        assertEquals(host.server.accountByTel(tel).uid, answered().getString("uid"));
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
        // captchaText is keyed by the device id the SDK sent, so a non-null value means the image
        // request reached the server.
        host.await(() -> shown(screen, R.id.obratix_captchaLayout) && host.server.captchaText(CoreModel.udid) != null);
        ImageView image = screen.findViewById(R.id.obratix_captcha_img);
        host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        // Typed in lowercase so the test checks that the captcha is accepted whatever the case;
        // the resend test below types it unchanged.
        type(screen, R.id.obratix_captcha_edit, host.server.captchaText(CoreModel.udid).toLowerCase());
        click(screen, R.id.obratix_captcha_login);
        host.await(() -> shown(screen, R.id.obratix_register_submitLayout));

        submitRegistration(screen, tel, "secret3");
        // From register, the answer holds a result string of JSON, and the test looks for result 1
        // inside it.
        assertTrue(answered().getString("result").contains("\"result\":\"1\""));
        assertEquals("secret3", host.server.accountByTel(tel).password);
    }

    @Test
    public void resendingTheCodeFromTheSubmitFormPassesTheImageCaptcha() {
        String tel = "0911444666";
        start();
        host.sdk.register(listener);
        Login_RegActivity screen = host.launch(Login_RegActivity.class);
        type(screen, R.id.obratix_edit_username_reg, tel);
        click(screen, R.id.obratix_id_reg_btn_next);
        host.await(() -> shown(screen, R.id.obratix_register_submitLayout));
        // The captcha is switched on only after the first SMS code went out, so only the resend
        // meets it.
        host.server.captchaRequired = true;
        // idleFor advances the paused looper's clock and runs the countdown ticks due in that
        // time, so the resend button becomes clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend countdown
        click(screen, R.id.obratix_id_register_obtain);
        host.await(() -> shown(screen, R.id.obratix_captchaLayout) && host.server.captchaText(CoreModel.udid) != null);
        type(screen, R.id.obratix_captcha_edit, host.server.captchaText(CoreModel.udid));
        click(screen, R.id.obratix_captcha_login);
        // Once the captcha panel hides, the code was accepted and the submit form is back.
        host.await(() -> !shown(screen, R.id.obratix_captchaLayout));

        submitRegistration(screen, tel, "secret4");
        assertTrue(answered().getString("result").contains("\"result\":\"1\""));
    }

    @Test
    public void registerWithoutNetworkShowsTheDialogAndAnswers2002() {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected in the shadow connectivity manager, so the SDK sees
        // no connection before sending anything.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        host.sdk.register(listener);
        host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Tapping the dialog's positive button ends the call, and the test expects error 2002
        // through onError.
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
        // The reset panel opens inside the login activity, and after the change the same form logs
        // in with the new password.
        assertTrue(shown(login, R.id.obratix_resetPwdLayout));
        type(login, R.id.obratix_edit_username_reset_pwd, TEL);
        click(login, R.id.obratix_id_reset_pwd_obtain);
        awaitToast(string(R.string.obratix_already_send_verification_code));
        type(login, R.id.obratix_edit_captcha_reset_pwd, host.server.lastSmsCode(TEL));
        type(login, R.id.obratix_edit_password_reset_pwd, "newpass1");
        click(login, R.id.obratix_determine_reset_pwd);
        awaitToast(string(R.string.obratix_modify_success));
        assertTrue(shown(login, R.id.obratix_loginLayout));

        submitLogin(login, TEL, "newpass1");
        assertEquals(uid, answered().getString("uid"));
    }

    @Test
    public void webResetOpensTheServersPage() {
        // With findPasswordState set to "1", the forget link starts ResetPasswordActivity with the
        // server's url instead of the built-in panel.
        host.server.findPasswordState = "1";
        host.server.findPasswordUrl = "https://example.invalid/reset";
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_textview_login_forgetPwd);
        ResetPasswordActivity reset = host.launch(ResetPasswordActivity.class);
        assertEquals("https://example.invalid/reset",
                shadowOf((WebView) reset.findViewById(R.id.obratix_id_web)).getLastLoadedUrl());
        // The login panel stays shown behind the web screen.
        assertTrue(shown(login, R.id.obratix_loginLayout));
    }

    // ---- 10. close and back

    @Test
    public void backWalksTheLoginPanelsThenCancels6002() {
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_buttonReg);
        // Back from the register panel and the title back from reset both return to the login
        // panel. Only back on the login panel itself cancels, and login answers 6002.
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
        // Closing a register call answers 6001, a different code from login's 6002.
        click(screen, R.id.obratix_title_close);
        host.await(listener);
        assertEquals(6001, listener.failed.getCode());
    }

    // ---- the panels, as a person sees them

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void screenshotsOfTheLoginRegisterAndResetPanels() throws Exception {
        // NATIVE graphics and a fixed 360x640 dp screen make real pixels, which screenshot writes
        // under target/screens.
        Login_RegActivity login = openLogin();
        GameHost.screenshot(login, "login-panel");
        click(login, R.id.obratix_buttonReg);
        GameHost.screenshot(login, "login-register-panel");
        type(login, R.id.obratix_edit_username_reg, "0911888999");
        click(login, R.id.obratix_id_reg_btn_next);
        host.await(() -> shown(login, R.id.obratix_register_submitLayout));
        GameHost.screenshot(login, "login-register-sms-panel");
        // The first back goes from the SMS step to the tel step, and the second from the register
        // panel to the login panel, where the forget link can be tapped.
        login.onBackPressed();
        login.onBackPressed();
        click(login, R.id.obratix_textview_login_forgetPwd);
        GameHost.screenshot(login, "login-reset-panel");
        // Only the last file is checked for content; the others are written for people to look at.
        assertTrue(new File("target/screens/login-reset-panel.png").length() > 0);
    }
}
