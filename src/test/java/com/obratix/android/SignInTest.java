/*
 * Checks the Google, Facebook and Apple buttons on the login screen, using LoginFlow's helpers to
 * open the screen, click and read the game's answer. A tap starts the provider's activity. The
 * test launches that activity through host and hands Login_RegActivity an activity result carrying
 * the account extras, as the provider would. The game's answer Bundle is then checked against
 * host.server: the third-party id linked to the account, the token and the platform stored in
 * UserModel. Later tests cover the agreement screen that comes first, the stored user that logs in
 * by itself, switching user, and the server's refusals.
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
import android.os.Binder;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.obratix.android.activity.AppleLoginActivity;
import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.Utils;
import com.obratix.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Google, Facebook and Apple sign-in from the login screen, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends LoginFlow {

    /** The account the stand-in hands back, as the provider's sign-in screen would. */
    private static Intent google(String id, String code) {
        // Carries the Google id and the server auth code, which the game later hands back as
        // refresh_token.
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, id).putExtra(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE, code);
    }

    private static Intent facebook(String id, String token) {
        return new Intent().putExtra(AccessToken.EXTRA_USER_ID, id).putExtra(AccessToken.EXTRA_TOKEN, token);
    }

    /** Taps the button and runs the sign-in screen it opens; returns that screen, finished. */
    private <T extends Activity> T tap(Login_RegActivity login, int button, Class<T> screen) {
        click(login, button);
        return host.launch(screen);
    }

    /** The provider's screen answers with this result. */
    private static void signIn(Login_RegActivity login, Activity screen, Intent account) {
        // receiveResult pairs the result with the request through the screen's intent, so the
        // login screen takes it as the reply to its own request.
        shadowOf(login).receiveResult(screen.getIntent(), Activity.RESULT_OK, account);
    }

    private Store.Account accountOf(Bundle answer) {
        return host.server.account(answer.getString("uid"));
    }

    /** A Google sign-in from a fresh login screen; returns the game's answer. */
    private Bundle googleLogin(String id) {
        Login_RegActivity login = openLogin();
        // Each Google id gets its own auth code, gcode- followed by the id, so later checks can
        // tell which sign-in a token came from.
        signIn(login, tap(login, R.id.obratix_google_buttonLogin, GoogleSignInActivity.class), google(id, "gcode-" + id));
        return answered();
    }

    // ---- 1-3. each provider: cancelled, then signed in

    @Test
    public void googleCancelledKeepsTheScreenThenSignedInAnswersWithTheServersUser() {
        Login_RegActivity login = openLogin();
        click(login, R.id.obratix_google_buttonLogin);
        // Google is started with request code 10086 when no agreement is asked for.
        assertEquals(10086, requestCode(login));
        // Answering without an account is a failure; its toast ends with 12501 and the login
        // screen stays open for another try.
        answer(login, host.launch(GoogleSignInActivity.class));
        assertEquals(string(R.string.obratix_oauth_login_fail) + "（12501）", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        signIn(login, tap(login, R.id.obratix_google_buttonLogin, GoogleSignInActivity.class), google("g-1", "gcode-1"));
        Bundle answer = answered();
        assertEquals("g-1", accountOf(answer).thirdParty.get("google"));
        assertEquals(answer.getString("uid"), host.server.uidOfToken(answer.getString("access_token")));
        // The Google server auth code comes back to the game as refresh_token; platform 1 is what
        // a Google sign-in stores.
        assertEquals("gcode-1", answer.getString("refresh_token"));
        assertEquals(1, new UserModel(host.app).getUserinfo().platform);
    }

    @Test
    public void facebookCancelledKeepsTheScreenThenSignedInAnswersWithTheServersUser() {
        Login_RegActivity login = openLogin();
        answer(login, tap(login, R.id.obratix_facebook_buttonLogin, FacebookActivity.class));
        assertEquals(string(R.string.obratix_oauth_login_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        signIn(login, tap(login, R.id.obratix_facebook_buttonLogin, FacebookActivity.class), facebook("fb-1", "fbtoken-1"));
        Bundle answer = answered();
        assertEquals("fb-1", accountOf(answer).thirdParty.get("facebook"));
        // The Facebook token becomes refresh_token, and platform 2 is stored.
        assertEquals("fbtoken-1", answer.getString("refresh_token"));
        assertEquals(2, new UserModel(host.app).getUserinfo().platform);
    }

    @Test
    public void appleCancelledKeepsTheScreenThenSignedInAnswersWithTheServersUser() {
        Login_RegActivity login = openLogin();
        String redirect = string(R.string.obratix_apple_redirect_uri);
        AppleLoginActivity apple = tap(login, R.id.obratix_apple_buttonLogin, AppleLoginActivity.class);
        // handleRedirect returns true for URLs under the configured redirect URI. An error in the
        // fragment counts as a cancel.
        assertTrue(apple.handleRedirect(redirect + "#error=user_cancelled_authorize"));
        answer(login, apple);
        assertEquals(string(R.string.obratix_oauth_login_cancel), ShadowToast.getTextOfLatestToast());

        apple = tap(login, R.id.obratix_apple_buttonLogin, AppleLoginActivity.class);
        // Apple's own authorize URL is not the redirect, so it is left for the page to load.
        assertFalse(apple.handleRedirect("https://appleid.apple.com/auth/authorize?x=1"));
        assertTrue(apple.handleRedirect(redirect + "#code=ac-1&id_token=idt"));
        answer(login, apple);
        Bundle answer = answered();
        // The authorization code from the fragment is what the server links as the Apple id;
        // platform 4 is stored.
        assertEquals("ac-1", accountOf(answer).thirdParty.get("apple"));
        assertEquals(4, new UserModel(host.app).getUserinfo().platform);
    }

    @Test
    public void appleButtonShowsOnlyWhenTheConfigEnablesIt() {
        host.server.configEnableAppleLogin = 0;
        start();
        // start() fetches the config in the background; only once the shared config shows the flag
        // off does a fresh login screen hide the button.
        host.await(() -> !BSAuthApiConifg.sharedConfig().enableAppleLogin());
        assertEquals(View.GONE, openLogin().findViewById(R.id.obratix_apple_buttonLogin).getVisibility());
    }

    // ---- 4. the agreement first, each with its request code

    @Test
    public void eachButtonAsksForTheAgreementWithItsOwnRequestCode() {
        // An agreement state of "1" makes every provider button open the agreement before the
        // provider.
        host.server.userAgreementState = "1";
        Login_RegActivity login = openLogin();
        int[] buttons = {R.id.obratix_google_buttonLogin, R.id.obratix_facebook_buttonLogin, R.id.obratix_apple_buttonLogin};
        // Each provider's agreement request uses its own code, so the screen knows which sign-in
        // to resume once the agreement is accepted.
        int[] codes = {2212, 2213, 2215};
        Class<?>[] screens = {GoogleSignInActivity.class, FacebookActivity.class, AppleLoginActivity.class};
        for (int i = 0; i < 3; i++) {
            // refused: the toast and no sign-in
            click(login, buttons[i]);
            assertEquals(codes[i], requestCode(login));
            LicenseAgreementActivity license = host.launch(LicenseAgreementActivity.class);
            // Cleared so that the refusal toast checked next is the latest one and not one left
            // from an earlier round.
            ShadowToast.reset();
            // A 1203 result from the agreement screen counts as a refusal: the error toast shows
            // and nothing is started.
            shadowOf(login).receiveResult(license.getIntent(), 1203, null);
            assertEquals(string(R.string.obratix_error_value3), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(host.app).peekNextStartedActivity());

            // accepted: the sign-in screen
            click(login, buttons[i]);
            license = host.launch(LicenseAgreementActivity.class);
            click(license, R.id.obratix_license_btn_confirm);
            answer(login, license);
            // getNextStartedActivity consumes the started intent, so the next round's "nothing
            // started" check begins empty.
            assertEquals(screens[i].getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- 5. the stored third-party user

    @Test
    public void laterLoginAutoLogsInTheStoredThirdPartyUser() {
        Bundle first = googleLogin("g-2");
        Login_RegActivity login = openLogin();
        // The stored Google user logs in without the main panel and answers with the same uid and
        // the same auth code.
        assertFalse(shown(login, R.id.obratix_login_main));
        Bundle again = answered();
        assertEquals(first.getString("uid"), again.getString("uid"));
        assertEquals("gcode-g-2", again.getString("refresh_token"));
    }

    @Test
    public void switchingUserSignsTheStandInOut() {
        Login_RegActivity login = openLogin();
        signIn(login, tap(login, R.id.obratix_facebook_buttonLogin, FacebookActivity.class), facebook("fb-2", "fbtoken-2"));
        answered();
        assertNotNull(AccessToken.getCurrentAccessToken());

        // Switching user reopens login with an empty username, and the Facebook session must be
        // signed out.
        new ObraTixHelper(host.game).intentLogReg4Welcome(Binder.getCallingPid(), true);
        Login_RegActivity again = host.launch(Login_RegActivity.class);
        assertEquals("", text(again, R.id.obratix_edit_username_login));
        assertNull(AccessToken.getCurrentAccessToken());

        // the server has since asked for the agreement: accepting it goes on to Facebook
        Utils.updateSwitchOfAgreement(host.app, 1);
        click(again, R.id.obratix_facebook_buttonLogin);
        assertEquals(2213, requestCode(again));
        LicenseAgreementActivity license = host.launch(LicenseAgreementActivity.class);
        click(license, R.id.obratix_license_btn_confirm);
        answer(again, license);
        assertEquals(FacebookActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- 6. refusals

    @Test
    public void refusedThirdPartyTokenIsClearedAndTheFormShown() {
        // With the stored user's tokens revoked, opening login clears both stored tokens, shows
        // the form and a failure toast, and never answers the game.
        host.server.revokeTokens(googleLogin("g-3").getString("uid"));
        Login_RegActivity login = openLogin();
        host.await(() -> shown(login, R.id.obratix_loginLayout));
        UserParcelable stored = new UserModel(host.app).getUserinfo();
        assertNull(stored.access_token);
        assertNull(stored.third_accessKey);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.obratix_login_failed)));
        assertFalse(listener.answered());
    }

    @Test
    public void signInToAnAccountInItsCoolOffOffersTheRestore() {
        String uid = googleLogin("g-4").getString("uid");
        // startCoolOff puts the account in its cool-off. Signing in raises the revoke dialog,
        // choosing revoke restores the account with a success toast, and the game gets no login
        // answer.
        host.server.startCoolOff(uid);
        new UserModel(host.app).clear(); // another device: no stored user
        Login_RegActivity login = openLogin();
        signIn(login, tap(login, R.id.obratix_google_buttonLogin, GoogleSignInActivity.class), google("g-4", "gcode-4"));
        tapRevokeDialog(R.id.gs_id_under_delete_revoke);
        awaitToast(string(R.string.obratix_revoke_account_success));
        assertFalse(host.server.account(uid).inCoolOff());
        assertFalse(listener.answered());
    }
}
