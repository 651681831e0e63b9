/*
 * Login tests extend this base class, which builds one GameHost per test with the server's
 * agreement switch off. It also gives tests helpers that act for a user and for Android. A test
 * first shapes the server, then calls start or one of the open helpers, which initialize lazily
 * and walk login through the notice screen to the login screen. The game's Listener is replaced
 * after each success, so later calls in the same test see only their own answers. The result
 * helpers move for-result requests and finished results between activities through Robolectric
 * shadows.
 */
package com.obratix.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.dialog.BSRevokeRoleDialog;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the login tests share: the host, the game's listener, and the hands of the user (typing,
 * tapping, picking from popups) and of Android (handing a started screen's result back).
 */
public abstract class LoginFlow {
    protected static final String TEL = "0912345678";
    protected GameHost host;
    /**
     * answered replaces this after each success, so it only ever holds the answer to the current
     * SDK call.
     */
    protected GameHost.Listener listener = new GameHost.Listener();

    @Before
    public void setUp() throws Exception {
        // a progress dialog an earlier test left up belongs to a window that is gone
        ReflectionHelpers.setStaticField(DialogUtil.class, "progressDialog", null);
        host = new GameHost();
        // The agreement switch starts at "0". Tests that need the agreement set it to "1" before
        // start, which waits for the SDK to see the value.
        host.server.userAgreementState = "0";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Initializes once the test has set the server up; waits for the switch answer too. */
    protected void start() {
        // The null check means only the first start, openNotice or openLogin in a test
        // initializes; later calls reuse the same SDK.
        if (host.sdk == null) {
            host.initialize();
            // The server keeps the switch as a string, so it is parsed for the comparison. A value
            // that is not a number would throw inside await and fail the test.
            host.await(() -> Utils.getSwitchOfAgreement(host.app) == Integer.parseInt(host.server.userAgreementState));
        }
    }

    /** ObraTix.login up to the notice screen. */
    protected NoticeActivity openNotice() {
        start();
        host.sdk.login(listener);
        // launch fails if another screen comes first, so every login opened this way also checks
        // that the notice screen is what comes next.
        return host.launch(NoticeActivity.class);
    }

    /** ObraTix.login up to the login screen (no notice). */
    protected Login_RegActivity openLogin() {
        openNotice();
        // The notice screen is launched and then dropped. With no notice, the SDK goes on to the
        // login screen by itself, and launch picks it up next.
        return host.launch(Login_RegActivity.class);
    }

    protected static void submitLogin(Login_RegActivity login, String name, String password) {
        type(login, R.id.obratix_edit_username_login, name);
        type(login, R.id.obratix_edit_password_login, password);
        // Both fields are set directly, so the click runs the form's own checks on exactly these
        // values.
        click(login, R.id.obratix_buttonLogin);
    }

    /** A full password login of the account; returns the game's answer. */
    protected Bundle passwordLogin(String name, String password) {
        submitLogin(openLogin(), name, password);
        return answered();
    }

    /** Waits for the restore dialog of an account in its cool-off and taps its button. */
    protected void tapRevokeDialog(int button) {
        // Only the class of the latest dialog is checked; the button id picks between restoring
        // and cancelling.
        host.await(() -> ShadowDialog.getLatestDialog() instanceof BSRevokeRoleDialog);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Waits for the game's success answer and makes a new listener for the next call. */
    protected Bundle answered() {
        host.await(listener);
        // The message joins failed and error, so a refused login reports its code instead of just
        // a null success.
        assertNotNull("" + listener.failed + listener.error, listener.success);
        Bundle answer = listener.success;
        // A fresh listener keeps the next call's await from returning on this answer.
        listener = new GameHost.Listener();
        return answer;
    }

    protected static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so the assert catches
        // taps on views that do nothing.
        assertTrue(a.findViewById(id).performClick());
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        // isShown is false when the view or any ancestor is not visible, so a hidden panel counts
        // as not shown.
        return a.findViewById(id).isShown();
    }

    protected void awaitToast(String text) {
        // Toast text appears on the main thread after an SDK worker answers, so it has to be
        // polled.
        host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String string(int id) {
        return host.app.getString(id);
    }

    /** The request code of the screen the activity asked for last (newest come first). */
    protected static int requestCode(Activity caller) {
        // Drains the whole queue of for-result starts. A code of -1 is replaced by the next popped
        // code, and the first real code is then kept. Example: a queue of -1 then 2211 gives 2211,
        // and a queue holding only plain starts gives -1.
        int code = -1;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            code = code == -1 ? next.requestCode : code; // -1 is a plain startActivity
        }
        return code;
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    protected static void answer(Activity caller, Activity started) {
        ShadowActivity result = shadowOf(started);
        // A result is handed over only once the started screen has called finish.
        assertTrue(started.isFinishing());
        // Robolectric matches the started screen's intent to the request code the caller used,
        // then delivers the result code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(started.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    /** Opens a dial-code or saved-accounts popup and returns its list. */
    protected ListView popupList(Activity a, int opener) {
        a.findViewById(opener).performClick();
        // Takes the latest popup from the shadow application, so it must be the one the click just
        // opened.
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Both popups use the same list id, so one lookup serves either of them.
        return (ListView) popup.getContentView().findViewById(R.id.obratix_pop_tel_code_listview);
    }

    protected static int indexOf(ListView list, Object item) {
        // Linear search by equals over the adapter items. A missing item fails the test at this
        // lookup instead of returning an index that would break later.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + item);
    }
}
