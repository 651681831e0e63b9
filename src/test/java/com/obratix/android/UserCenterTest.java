/*
 * Robolectric tests of the user centre and the screens it opens: binding a phone, setting a
 * nickname and password for an account that has none, changing the phone, changing the password,
 * and the callback sent when the centre closes. Each test logs in through the real login screen
 * against the host's local server. SMS codes are read back from that server. Screens are found by
 * resource name and checked through their text, their visibility and the server's stored account.
 * The last tests call the CheckUtils form rules directly and read the toast each refusal shows.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.ObraTixAgreementActivity;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.userinforbind.ui.UserCenterActivity;
import com.obratix.android.userinforbind.ui.UserInformationBindPhoneAct;
import com.obratix.android.userinforbind.ui.UserInformationBindThirdPartyAct;
import com.obratix.android.userinforbind.ui.UserInformationChangeBindTelActivity;
import com.obratix.android.userinforbind.ui.UserInformationChangePwdActivity;
import com.obratix.android.userinforbind.ui.UserInformationCheckTipDialog;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.CheckUtils;
import com.obratix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        // Every test here needs an initialized SDK, so setUp initializes before anything else.
        host.initialize();
        // Centres of earlier tests are never destroyed; the count of open ones starts afresh.
        Field count = UserCenterActivity.class.getDeclaredField("openCount");
        count.setAccessible(true);
        // The field is static, hence the null receiver.
        count.setInt(null, 0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void noCentreBeforeALoginNorForATourist() {
        // No one is logged in, so no centre opens; the game's close callback fires straight away
        // instead, taking userCenterClosed to 1.
        host.sdk.showUserCenterView(host.game);
        host.await(() -> host.userCenterClosed == 1);

        Login_RegActivity screen = loginScreen(new GameHost.Listener());
        screen.findViewById(BSGameSDKR.id.obratix_textview_login_toursitLogin).performClick();
        shadowOf(screen).receiveResult(host.nextStarted(), 1202, null); // the licence agreed
        // The tourist login is done once the tourist model reports is_login.
        host.await(() -> new TouristUserModel(host.app).getTouristUserinfo().is_login);

        host.sdk.showUserCenterView(host.game);
        host.await(() -> string("gs_string_please_update_your_account_first").equals(ShadowToast.getTextOfLatestToast()));
        // A tourist is refused with a toast, and the close callback still fires, for a second time
        // overall. No activity is started.
        assertEquals(2, host.userCenterClosed);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void bindPhoneWithADialCodeAndAnSmsCode() {
        String uid = host.server.addAccount(null, "alice", "secret1");
        login("alice", "secret1");
        UserCenterActivity centre = openCentre();
        assertEquals("alice", text(centre, "gs_id_user_center_nickname"));
        view(centre, "gs_id_user_center_bind_phone").performClick();
        // Builds the bind screen that the click above started.
        UserInformationBindPhoneAct bind = host.launch(UserInformationBindPhoneAct.class);

        // +886 is the default dial code. Picking item 1 of the dropdown switches it to +852 and
        // hides the list. That choice is stored as countryId 2 below.
        assertEquals("+886", text(bind, "gs_id_tv_tel_suffix"));
        view(bind, "gs_id_input_tel_ll").performClick();
        ListView dropdown = view(bind, "gs_id_gs_dropdown_view");
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        dropdown.performItemClick(null, 1, dropdown.getAdapter().getItemId(1));
        assertEquals("+852", text(bind, "gs_id_tv_tel_suffix"));
        assertEquals(View.GONE, dropdown.getVisibility());

        ((EditText) view(bind, "gs_id_et_tel")).setText("61234567");
        TextView captcha = view(bind, "gs_id_ct_captcha_gain");
        captcha.performClick();
        host.await(() -> !captcha.isEnabled());
        // Once the code is sent, the button is disabled and shows a 60-second countdown. Idling
        // the main looper for 60 seconds runs the countdown out, and the button comes back enabled
        // with its normal text.
        assertEquals("60秒後重發", captcha.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(captcha.isEnabled());
        assertEquals(string("obratix_obtain"), captcha.getText().toString());

        // a wrong code: the server's -105, shown with the SDK's text for it
        ((EditText) view(bind, "gs_id_et_captcha")).setText("000000".equals(code("61234567")) ? "111111" : "000000");
        view(bind, "gs_id_net_button").performClick();
        host.await(() -> string("obratix_error_value8").equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) view(bind, "gs_id_et_captcha")).setText(code("61234567"));
        view(bind, "gs_id_net_button").performClick();
        // A successful bind finishes the bind screen and opens a fresh centre. The server then
        // holds the number and the chosen country.
        UserCenterActivity back = host.launch(UserCenterActivity.class);
        assertTrue(bind.isFinishing());
        Store.Account account = host.server.account(uid);
        assertEquals("61234567", account.tel);
        assertEquals(2, account.countryId);
        // The phone is masked as its first three digits, four stars and its last three: "61234567"
        // gives "612" + "****" + "567", whatever the number's length.
        awaitText("612****567", back, "gs_id_user_center_phone");
        // Once a phone is bound, the centre offers "change phone" and hides "bind phone".
        assertEquals(View.VISIBLE, view(back, "gs_id_user_center_change_phone").getVisibility());
        assertEquals(View.GONE, view(back, "gs_id_user_center_bind_phone").getVisibility());
    }

    @Test
    public void accountWithoutPasswordSetsNicknameAndPassword() {
        // A Facebook account has no password. The bind screen therefore gets emptyPwd=true and
        // skips the captcha row, and submitting the phone leads on to the third-party bind screen.
        facebookLogin("fb-1");
        UserCenterActivity centre = openCentre();
        view(centre, "gs_id_user_center_bind_phone").performClick();
        UserInformationBindPhoneAct bind = host.launch(UserInformationBindPhoneAct.class);
        assertTrue(bind.getIntent().getBooleanExtra("emptyPwd", false));
        assertEquals(View.GONE, view(bind, "gs_id_rl_tel_captcha").getVisibility());
        ((EditText) view(bind, "gs_id_et_tel")).setText("912345678");
        view(bind, "gs_id_net_button").performClick();

        UserInformationBindThirdPartyAct third = host.launch(UserInformationBindThirdPartyAct.class);
        assertEquals("912345678", text(third, "gs_id_tv_user_phone"));
        // The send button is already disabled on arrival, and the code is later read from the
        // server without a tap. The SMS for the number therefore goes out when this screen is
        // reached.
        assertFalse(view(third, "gs_id_ct_captcha_gain").isEnabled());
        ViewGroup agreement = view(third, "obratix_id_checkboxAgreeLayout_thirdparty_bind");
        // The second child of the agreement row opens the agreement text, which is built here and
        // left open.
        agreement.getChildAt(1).performClick();
        host.launch(ObraTixAgreementActivity.class);

        ((EditText) view(third, "gs_id_et_nickname")).setText("bob");
        ((EditText) view(third, "gs_id_et_captcha")).setText(code("912345678"));
        ((EditText) view(third, "gs_id_et_password")).setText("secret2");
        view(third, "gs_id_net_button").performClick();
        UserCenterActivity back = host.launch(UserCenterActivity.class);
        // The account is looked up by its new phone, because the Facebook login gave the test no
        // uid.
        Store.Account account = host.server.accountByTel("912345678");
        assertEquals("bob", account.nickname);
        assertEquals("secret2", account.password);
        assertTrue(third.isFinishing());
        awaitText("bob", back, "gs_id_user_center_nickname");
    }

    @Test
    public void changeTheBoundPhone() {
        // An account with a phone but no nickname; the centre still loads, since openCentre waits
        // only on the phone field.
        String uid = host.server.addAccount("912345678", null, "secret1");
        login("912345678", "secret1");
        UserCenterActivity centre = openCentre();
        view(centre, "gs_id_user_center_change_phone").performClick();
        UserInformationChangeBindTelActivity change = host.launch(UserInformationChangeBindTelActivity.class);
        ((EditText) view(change, "gs_id_et_tel")).setText("987654321");
        View captcha = view(change, "gs_id_ct_captcha_gain");
        captcha.performClick();
        host.await(() -> !captcha.isEnabled()); // the code sent, its countdown running
        ((EditText) view(change, "gs_id_et_captcha")).setText(code("987654321"));
        view(change, "gs_id_net_button").performClick();
        UserCenterActivity back = host.launch(UserCenterActivity.class);
        assertEquals("987654321", host.server.account(uid).tel);
        // The new number is masked the same way: "987654321" gives "987****321".
        awaitText("987****321", back, "gs_id_user_center_phone");
    }

    @Test
    public void changePasswordAfterTheSmsCheck() {
        host.server.addAccount("912345678", "carol", "secret1");
        login("carol", "secret1");
        UserCenterActivity centre = openCentre();
        view(centre, "gs_id_user_center_change_pwd").performClick();
        // Changing the password is first verified inline in the centre, by an SMS code sent to the
        // bound phone. The tip names that phone in its masked form.
        assertTrue(text(centre, "gs_id_user_center_verify_tip").contains("912****678"));
        View captcha = view(centre, "gs_id_ct_captcha_gain");
        captcha.performClick();
        host.await(() -> !captcha.isEnabled());
        ((EditText) view(centre, "gs_id_et_captcha")).setText(code("912345678"));
        view(centre, "gs_id_net_button").performClick();

        UserInformationChangePwdActivity change = host.launch(UserInformationChangePwdActivity.class);
        ((EditText) view(change, "gs_id_et_new_pwd")).setText("newpass1");
        ((EditText) view(change, "gs_id_et_new_pwd_confirm")).setText("newpass2");
        view(change, "gs_id_net_button").performClick();
        // Mismatched entries are refused with a toast, and the screen stays open for a second try.
        assertEquals(string("gs_string_two_pwd_is_different"), ShadowToast.getTextOfLatestToast());
        ((EditText) view(change, "gs_id_et_new_pwd_confirm")).setText("newpass1");
        view(change, "gs_id_net_button").performClick();
        // A successful change opens the centre again.
        host.launch(UserCenterActivity.class);

        // Logs out through LoadingActivity, then tries to log in again. The old password is
        // refused with a toast and the listener is left unanswered; the new password logs in.
        GameHost.Listener out = new GameHost.Listener();
        host.sdk.logout(out);
        host.launch(LoadingActivity.class);
        host.await(out);
        GameHost.Listener in = new GameHost.Listener();
        Login_RegActivity screen = loginScreen(in);
        submit(screen, "carol", "secret1");
        host.await(() -> string("obratix_error_value30").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(in.answered());
        submit(screen, "carol", "newpass1");
        host.await(in);
        assertNotNull(in.success);
    }

    @Test
    public void closingTheLastCentreTellsTheGame() {
        host.server.addAccount("912345678", "dave", "secret1");
        login("dave", "secret1");
        host.sdk.showUserCenterView(host.game);
        // The first centre comes from the intent that showUserCenterView started. The second is
        // built from a plain intent.
        ActivityController<UserCenterActivity> first = centre(host.nextStarted());
        // as a bind screen's success opens another centre over the first
        ActivityController<UserCenterActivity> second = centre(new Intent(host.app, UserCenterActivity.class));
        close(second);
        // A wait on a condition that already holds, so the count is read only after it.
        host.await(() -> true);
        // Closing one of two open centres does not notify the game. The callback fires only once
        // the last centre closes, which is why setUp zeroes openCount.
        assertEquals(0, host.userCenterClosed);
        close(first);
        host.await(() -> host.userCenterClosed == 1);
    }

    @Test
    public void checkTipDialogAnswersOneOrTwo() {
        List<Integer> answers = new ArrayList<>();
        // A new dialog is made for each button. "change" reports 1 and "using" reports 2, each tap
        // dismisses its dialog, and the answers arrive in that order.
        for (String button : new String[] {"gs_id_user_infor_change", "gs_id_user_infor_using"}) {
            UserInformationCheckTipDialog dialog = UserInformationCheckTipDialog.create(host.game)
                    .setUserName("alice").setCallBackListener((v, code) -> answers.add(code));
            dialog.show();
            assertTrue(((TextView) dialog.findViewById(id("gs_id_user_infor_check_tip", "id"))).getText().toString().contains("alice"));
            dialog.findViewById(id(button, "id")).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of(1, 2), answers);
    }

    @Test
    public void phoneRuleEightToElevenDigits() {
        Activity a = host.game;
        // A blank-looking " " counts as empty. A phone must be 8 to 11 plain digits: 7 and 12
        // digits are refused, as is a hyphen, while 8 and 11 digits pass.
        assertRefused("gs_string_please_input_telephone", CheckUtils.checkFormTel(a, edit(" ")));
        assertRefused("obratix_error_value37", CheckUtils.checkFormTel(a, edit("1234567")));
        assertRefused("obratix_error_value37", CheckUtils.checkFormTel(a, edit("123456789012")));
        assertRefused("obratix_error_value37", CheckUtils.checkFormTel(a, edit("0912-45678")));
        assertTrue(CheckUtils.checkFormTel(a, edit("12345678")));
        assertTrue(CheckUtils.checkFormTel(a, edit("09123456789")));
        // the registration form checks the phone first, the agreement last
        assertRefused("obratix_error_value37", CheckUtils.checkFormReg(a, edit("12"), edit("1234"), edit("secret"), true));
        assertRefused("obratix_please_agree_agreement_first", CheckUtils.checkFormReg(a, edit("0912345678"), edit("1234"), edit("secret"), false));
        assertTrue(CheckUtils.checkFormReg(a, edit("0912345678"), edit("1234"), edit("secret"), true));
    }

    @Test
    public void bindFormRulesNicknameCodePasswordAgreement() {
        Activity a = host.game;
        // The rules are checked in order, nickname, code, password, agreement, and each refusal
        // shows its own toast. The code must be 4 to 8 characters (3 and 9 refused, 4 and 8 pass).
        // The password must be 6 to 31 characters (5 and 32 refused, 6 and 31 pass).
        assertRefused("obratix_please_input_nickname", CheckUtils.checkFormThirdBing(a, edit(" "), edit("1234"), edit("secret"), true));
        assertRefused("obratix_please_input_verification_code", CheckUtils.checkFormThirdBing(a, edit("bob"), edit(""), edit("secret"), true));
        assertRefused("obratix_error_value8", CheckUtils.checkFormThirdBing(a, edit("bob"), edit("123"), edit("secret"), true));
        assertRefused("obratix_error_value8", CheckUtils.checkFormThirdBing(a, edit("bob"), edit("123456789"), edit("secret"), true));
        assertRefused("obratix_please_input_password", CheckUtils.checkFormThirdBing(a, edit("bob"), edit("1234"), edit(" "), true));
        assertRefused("obratix_password_format_error_please_input_again", CheckUtils.checkFormThirdBing(a, edit("bob"), edit("1234"), edit("12345"), true));
        assertRefused("obratix_password_format_error_please_input_again",
                CheckUtils.checkFormThirdBing(a, edit("bob"), edit("1234"), edit("12345678901234567890123456789012"), true));
        assertRefused("obratix_please_agree_agreement_first", CheckUtils.checkFormThirdBing(a, edit("bob"), edit("1234"), edit("secret"), false));
        assertTrue(CheckUtils.checkFormThirdBing(a, edit("bob"), edit("12345678"), edit("123456"), true));
        assertTrue(CheckUtils.checkFormThirdBing(a, edit("bob"), edit("1234"), edit("1234567890123456789012345678901"), true));
    }

    // ---- helpers

    /** The check failed and toasted this string. */
    private void assertRefused(String toast, boolean passed) {
        assertFalse(passed);
        assertEquals(string(toast), ShadowToast.getTextOfLatestToast());
        // The toast is reset, so the next check cannot pass by matching a toast left over from
        // this one.
        ShadowToast.reset();
    }

    private EditText edit(String text) {
        // A detached EditText on the game activity, enough for the CheckUtils methods, which read
        // only its text.
        EditText edit = new EditText(host.game);
        edit.setText(text);
        return edit;
    }

    /** ObraTix.login up to the login screen. */
    private Login_RegActivity loginScreen(GameHost.Listener listener) {
        // A login goes through the notice screen first and then the login screen. Both are built
        // in that order.
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        return host.launch(Login_RegActivity.class);
    }

    private static void submit(Login_RegActivity screen, String name, String password) {
        ((EditText) screen.findViewById(BSGameSDKR.id.obratix_edit_username_login)).setText(name);
        ((EditText) screen.findViewById(BSGameSDKR.id.obratix_edit_password_login)).setText(password);
        // The click alone does not finish the login; callers must wait on their own listener.
        screen.findViewById(BSGameSDKR.id.obratix_buttonLogin).performClick();
    }

    /** A password login through the SDK's login screen. */
    private void login(String name, String password) {
        GameHost.Listener listener = new GameHost.Listener();
        submit(loginScreen(listener), name, password);
        host.await(listener);
        assertNotNull(listener.success);
    }

    /** A Facebook sign-in through the login screen and the Facebook stand-in. */
    private void facebookLogin(String facebookId) {
        GameHost.Listener listener = new GameHost.Listener();
        Login_RegActivity screen = loginScreen(listener);
        screen.findViewById(BSGameSDKR.id.obratix_facebook_buttonLogin).performClick();
        // The first result (1202) answers the agreement screen. The second comes back from the
        // Facebook sign-in screen with RESULT_OK and carries the user id and token the SDK reads.
        shadowOf(screen).receiveResult(host.nextStarted(), 1202, null); // the licence agreed
        shadowOf(screen).receiveResult(host.nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra(AccessToken.EXTRA_USER_ID, facebookId).putExtra(AccessToken.EXTRA_TOKEN, "fb-token"));
        host.await(listener);
        assertNotNull(listener.success);
    }

    /** showUserCenterView with a login: the centre, once the bind state is in. */
    private UserCenterActivity openCentre() {
        host.sdk.showUserCenterView(host.game);
        UserCenterActivity centre = host.launch(UserCenterActivity.class);
        // The phone field stays empty until the bind state has loaded, so a non-empty field means
        // the centre is ready.
        host.await(() -> text(centre, "gs_id_user_center_phone").length() > 0);
        return centre;
    }

    private static ActivityController<UserCenterActivity> centre(Intent intent) {
        // The intent must target UserCenterActivity. setup() takes the new centre through create,
        // start and resume.
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
    }

    /** A tap on the title's close, then what Android does with the finished activity. */
    private void close(ActivityController<UserCenterActivity> centre) {
        host.await(() -> text(centre.get(), "gs_id_user_center_phone").length() > 0);
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its visible text, and the first match is taken.
        centre.get().getWindow().getDecorView().findViewsWithText(close, string("gs_string_close"), View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(centre.get().isFinishing());
        // Robolectric does not destroy a finishing activity by itself. The lifecycle is driven to
        // destroy here, and that is what lets the centre count go down.
        centre.pause().stop().destroy();
    }

    private String code(String tel) {
        // The last code the host's server sent to this number.
        return host.server.lastSmsCode(tel);
    }

    private String string(String name) {
        return host.app.getString(id(name, "string"));
    }

    private int id(String name, String type) {
        // Resources are looked up by name at run time. An unknown name gives id 0, and any later
        // lookup with it fails.
        return host.app.getResources().getIdentifier(name, type, host.app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity a, String name) {
        // Unchecked cast: the caller's target type must match the view's real class, or a
        // ClassCastException is thrown where the result is used.
        return (T) a.findViewById(id(name, "id"));
    }

    private void awaitText(String expected, Activity a, String name) {
        host.await(() -> expected.equals(text(a, name)));
    }

    private String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }
}
