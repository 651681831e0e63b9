/*
 * Drives the SDK end to end under Robolectric: account deletion, zone and role reports, event
 * tracking, session refusal, the exit and point screens, push clicks and the DNS speed check. Each
 * test gets a freshly initialized host in setUp, and tearDown stops it. A test first calls the SDK
 * with a listener. It then launches the screen that call started, drives its views, and waits on
 * the listener or on the host server's state. Screens are driven by view id or by visible text
 * through click and find. The exit and point screens are reached through the pid lock handshake in
 * startAndWait.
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
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fast.android.dns.Record;
import com.gs.android.pushlib.GSPushManager;
import com.obratix.android.activity.DestroyUserActivity;
import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.ForeignPayActivity;
import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PointActivity;
import com.obratix.android.api.OneLoginCheckedThread;
import com.obratix.android.api.checknetspeed.ThreadPool;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dialog.BSRevokeRoleDialog;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.UserModel;
import com.obratix.android.utils.BSGameSDKR;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
    /**
     * Every test account is created with these credentials, and submitLogin types them, so login()
     * only succeeds after addAccount is called with these values.
     */
    private static final String TEL = "0912345678";
    private static final String PASSWORD = "secret123";
    /**
     * Built anew for each test. setUp initializes it and tearDown stops it, so only the static
     * CoreModel fields could carry over between tests, and setUp clears them.
     */
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        CoreModel.role = null; // left over from an earlier test's notifyZone
        // Cleared so that trackEvent starts with no dev key. The tracking test relies on its first
        // event being sent while the key is null.
        CoreModel.appsflyer_dev_key = null;
        host = new GameHost();
        host.initialize();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void destroyUserDeletesOnTheServerAndLogsOut() {
        // The account must exist on the server before login() types its tel and password.
        String uid = host.server.addAccount(TEL, null, PASSWORD);
        login();
        GameHost.Listener listener = new GameHost.Listener();
        host.sdk.destroyUser(listener);
        DestroyUserActivity screen = host.launch(DestroyUserActivity.class);
        EditText key = screen.findViewById(BSGameSDKR.id.gs_account_delete_key);
        // A text other than the delete keyword. Submitting it must be refused with a toast and
        // must leave the server account with no revert key.
        key.setText("刪除");
        click(screen, screen.getString(R.string.obratix_delete_user_submit));
        assertEquals(screen.getString(R.string.obratix_please_input_revoke_apply), ShadowToast.getTextOfLatestToast());
        assertNull(host.server.account(uid).revertKey);

        // Only the keyword string resource lets the submit go through.
        key.setText(screen.getString(R.string.obratix_delete_role_keyword));
        click(screen, screen.getString(R.string.obratix_delete_user_submit));
        host.await(listener);
        // The voucher number begins with "VN" followed by the uid; for example, uid 12 gives a
        // voucher starting "VN12".
        assertTrue(listener.success.getString("voucher_no").startsWith("VN" + uid));
        assertNotNull(host.server.account(uid).revertKey);
        // Deleting the account also clears the local login.
        assertFalse(ObraTixLoader.utils.checkIsLogined(host.app));

        // A later login of the account meets the cool-off: the restore dialog shows.
        GameHost.Listener again = new GameHost.Listener();
        Login_RegActivity loginScreen = openLogin(again);
        submitLogin(loginScreen);
        // Logging in again with the same credentials is expected to open a BSRevokeRoleDialog
        // instead of finishing the login.
        host.await(() -> ShadowDialog.getLatestDialog() instanceof BSRevokeRoleDialog);
        // Closing the login screen while the dialog is up answers the second login listener, which
        // the next line waits for.
        loginScreen.findViewById(BSGameSDKR.id.obratix_title_close).performClick();
        host.await(again);
    }

    @Test
    public void destroyUserOfATouristLogsTheTouristOut() {
        GameHost.Listener login = new GameHost.Listener();
        Login_RegActivity screen = openLogin(login);
        // Tourist login starts the license screen, which the test launches and confirms by hand.
        screen.findViewById(BSGameSDKR.id.obratix_textview_login_toursitLogin).performClick();
        LicenseAgreementActivity license = host.launch(LicenseAgreementActivity.class);
        license.findViewById(BSGameSDKR.id.obratix_license_btn_confirm).performClick();
        // Robolectric does not carry a finished screen's result back to its caller, so the license
        // screen's result code is passed to the login screen explicitly.
        shadowOf(screen).receiveResult(license.getIntent(), shadowOf(license).getResultCode(), null);
        host.await(login);
        // No account was added beforehand, so the tourist's uid comes only from the login answer.
        String uid = login.success.getString("uid");
        assertTrue(ObraTixLoader.utils.checkIsTouristLogined(host.app));

        GameHost.Listener listener = new GameHost.Listener();
        host.sdk.destroyUser(listener);
        DestroyUserActivity destroy = host.launch(DestroyUserActivity.class);
        ((EditText) destroy.findViewById(BSGameSDKR.id.gs_account_delete_key)).setText(destroy.getString(R.string.obratix_delete_role_keyword));
        click(destroy, destroy.getString(R.string.obratix_delete_user_submit));
        host.await(listener);
        // The server keeps a revert key for the tourist account too, and the local tourist login
        // flag is cleared.
        assertNotNull(host.server.account(uid).revertKey);
        assertFalse(ObraTixLoader.utils.checkIsTouristLogined(host.app));
    }

    @Test
    public void destroyUserBackAnswers7000() {
        GameHost.Listener listener = new GameHost.Listener();
        host.sdk.destroyUser(listener);
        DestroyUserActivity screen = host.launch(DestroyUserActivity.class);
        // Leaving through the back control instead of submitting answers the listener with failure
        // code 7000.
        click(screen, screen.getString(R.string.gs_string_back));
        host.await(listener);
        assertEquals(7000, listener.failed.getCode());
    }

    @Test
    public void zoneAndRoleAfterALoginReachTheServerAndOpenPay() {
        String uid = host.server.addAccount(TEL, null, PASSWORD);
        login();
        // After login, notifyZone reports the zone with the logged-in uid and createRole adds a
        // separate role report. Each await waits for exactly one report of its kind.
        host.sdk.notifyZone("zone-7", "七區", "role-1", "勇者");
        host.await(() -> host.server.zoneReports().size() == 1);
        host.sdk.createRole("勇者二", "role-2");
        host.await(() -> host.server.roleReports().size() == 1);
        assertEquals("zone-7", host.server.zoneReports().get(0).get("zone_id"));
        assertEquals(uid, host.server.zoneReports().get(0).get("uid"));
        assertEquals("勇者二", host.server.roleReports().get(0).get("role_name"));

        // Past the role check, pay opens its screen; for another uid that screen answers 1000 at once.
        Order order = new Order();
        // The uid passed here differs from the logged-in one. A role has been set, so the call
        // does not fail at once with 8001 as it does in the no-login test.
        host.sdk.pay("someone-else", TEL, "勇者二", "zone-7", 60, 60, "cp-1", "鑽石", "", "", order);
        // Nothing is answered until the pay screen is launched.
        assertNull(order.code);
        host.launch(ForeignPayActivity.class);
        // The code is set by a callback, which is why Order keeps it in a volatile field.
        host.await(() -> order.code != null);
        assertEquals(1000, (int) order.code);
    }

    @Test
    public void zoneAndRoleWithNoLoginSendNothingAndPayStopsAt8001() {
        host.sdk.notifyZone("zone-7", "七區", "role-1", "勇者");
        host.sdk.createRole("勇者", "role-1");
        // With no login, the zone and role calls are expected to close the user center exactly
        // once and to send no report.
        host.await(() -> host.userCenterClosed == 1);
        Order order = new Order();
        host.sdk.pay("1", TEL, "勇者", "zone-7", 60, 60, "cp-1", "鑽石", "", "", order);
        // Here pay answers 8001 before it returns, so no screen has to be launched. PayTest
        // expects the same code when no zone was entered.
        assertEquals(8001, (int) order.code);
        assertTrue(host.server.zoneReports().isEmpty());
        assertTrue(host.server.roleReports().isEmpty());
    }

    @Test
    public void trackEventGoesToAppsFlyerAndCollectOnlyWithADevKey() {
        Map<String, Object> values = Collections.<String, Object>singletonMap("level", 5);
        // Sent while the dev key is null; the later asserts show this event reaches neither
        // collect nor the AppsFlyer log.
        host.sdk.trackEvent(host.game, "level_up", values);
        CoreModel.appsflyer_dev_key = "dev-key";
        host.sdk.trackEvent(host.game, "tutorial_done", values);
        // Only the second event is expected on the collect server. The name set must hold just
        // that event, and the log tag must hold one entry.
        host.await(() -> trackNames().contains("tutorial_done"));
        assertEquals(Collections.singleton("tutorial_done"), trackNames());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.contains("tutorial_done"));
    }

    @Test
    public void accountListenerHearsOfARefusedSession() throws Exception {
        // SdkVersion is checked against a fixed string before any login.
        assertEquals("1.0.0", host.sdk.SdkVersion());
        final int[] invalid = new int[1];
        // The account listener counts how often it is told the session is invalid. A one-element
        // array lets the lambda change the count.
        host.sdk.setAccountListener(() -> invalid[0]++);
        String uid = host.server.addAccount(TEL, null, PASSWORD);
        login();
        // After the server revokes the tokens, the token saved at login is refused. check() then
        // returns true, and the listener is expected to be called once.
        host.server.revokeTokens(uid);
        // What the session checker thread does after each sleep.
        assertTrue(new OneLoginCheckedThread(host.app, new UserModel(host.app).getUserinfo()).check());
        host.await(() -> invalid[0] == 1);
    }

    @Test
    public void exitScreenAnswersOneByButtonAndBack() throws Exception {
        // The first answer comes from the exit button and the second from the back key. Both must
        // give result 1 as a number, and the button also finishes the screen.
        FutureTask<String> answer = startAndWait(ExitActivity.class, "gameout");
        ExitActivity screen = host.launch(ExitActivity.class);
        screen.findViewById(BSGameSDKR.id.obratix_id_gameout_out).performClick();
        assertEquals(1, new JSONObject(answer.get(10, TimeUnit.SECONDS)).getInt("result"));
        assertTrue(screen.isFinishing());

        // The same pid is reused. This works because startAndWait removes each answer from
        // resultMap once it has been read.
        answer = startAndWait(ExitActivity.class, "gameout");
        screen = host.launch(ExitActivity.class);
        screen.onBackPressed();
        assertEquals(1, new JSONObject(answer.get(10, TimeUnit.SECONDS)).getInt("result"));
    }

    @Test
    public void pointScreenAnswersStringOne() throws Exception {
        FutureTask<String> answer = startAndWait(PointActivity.class, "point");
        PointActivity screen = host.launch(PointActivity.class);
        screen.findViewById(BSGameSDKR.id.obratix_id_point_determine).performClick();
        // The point screen answers the string "1", not a number, so get is compared with a String
        // instead of using getInt as the exit test does.
        assertEquals("1", new JSONObject(answer.get(10, TimeUnit.SECONDS)).get("result"));
        assertTrue(screen.isFinishing());

        // extras without the intent key leave the screen up, unconfigured
        assertFalse(Robolectric.buildActivity(PointActivity.class, new Intent().putExtra("CallingPid", 7)).setup().get().isFinishing());
    }

    @Test
    public void pushClickIsTrackedWithTheLoggedInUid() {
        String uid = host.server.addAccount(TEL, null, PASSWORD);
        login();
        // A notification click with a message id should be tracked on the server under the uid of
        // the account logged in above.
        GSPushManager.onNotificationClick(Collections.singletonMap("msg_id", "m-1"));
        host.await(() -> pushClick() != null);
        JSONObject params = pushClick().optJSONObject("params");
        assertEquals(uid, params.optString("uid"));
        assertEquals("m-1", params.optString("msg_id"));
    }

    @Test
    public void netSpeedCheckOrdersRecordsFastestFirstAndFailingOrUnreachableLast() throws Exception {
        // From server(status, delay): slow answers 200 after 300 ms, failing answers 500 at once,
        // and fast answers 200 at once.
        HttpServer slow = server(200, 300);
        HttpServer failing = server(500, 0);
        HttpServer fast = server(200, 0);
        HttpServer gone = server(200, 0);
        // The record is built while gone is running, so it holds a real port. Stopping gone then
        // leaves that port with nothing listening.
        Record unreachable = record(gone);
        gone.stop(0);
        try {
            // The array is given worst-first, so the speed check must reorder it in place for the
            // asserts to pass.
            Record[] records = {unreachable, record(failing), record(slow), record(fast)};
            HashMap<String, Record[]> map = new HashMap<>();
            map.put("game.example", records);
            // done only returns the map. Running it from the pool's callback is what releases
            // done.get, so the get waits for the speed check to finish.
            FutureTask<HashMap<String, Record[]>> done = new FutureTask<>(() -> map);
            ThreadPool pool = new ThreadPool(1);
            pool.runTask(map, () -> {
                done.run();
                return map;
            }, "game.example");
            done.get(30, TimeUnit.SECONDS);
            pool.shutdown();
            // Expected order: fast, then slow, then the refused connection, with the 500 answer
            // last of all.
            assertEquals(record(fast).value, records[0].value);
            assertEquals(record(slow).value, records[1].value);
            assertEquals(unreachable.value, records[2].value);
            assertEquals(record(failing).value, records[3].value);
        } finally {
            slow.stop(0);
            failing.stop(0);
            fast.stop(0);
        }
    }

    // ---- helpers

    /** Logs the account in through the SDK: login, the notice screen, the login screen. */
    private void login() {
        GameHost.Listener listener = new GameHost.Listener();
        submitLogin(openLogin(listener));
        host.await(listener);
        // A failed login leaves success null and stops the test here.
        assertNotNull(listener.success);
    }

    private Login_RegActivity openLogin(GameHost.Listener listener) {
        // login is called first so its listener is registered before the notice and login screens
        // it started are launched.
        host.sdk.login(listener);
        host.launch(NoticeActivity.class);
        return host.launch(Login_RegActivity.class);
    }

    /**
     * Types the TEL and PASSWORD constants, so it only logs in accounts that were added with them.
     */
    private void submitLogin(Login_RegActivity screen) {
        ((EditText) screen.findViewById(BSGameSDKR.id.obratix_edit_username_login)).setText(TEL);
        ((EditText) screen.findViewById(BSGameSDKR.id.obratix_edit_password_login)).setText(PASSWORD);
        screen.findViewById(BSGameSDKR.id.obratix_buttonLogin).performClick();
    }

    /** The game's side of the handshake: starts the screen with its extras under a pid and waits for its answer. */
    private FutureTask<String> startAndWait(Class<?> screen, String intent) {
        // Runs on its own thread because it blocks until the screen answers, while the test thread
        // launches and clicks that screen.
        FutureTask<String> task = new FutureTask<>(() -> {
            int pid = 4321;
            Integer lock = pid;
            // The lock is registered under the pid before the screen starts, so the screen's
            // answer can find it and notify.
            ObraTixHelper.lockMap.put(pid, lock);
            Bundle extras = new Bundle();
            extras.putString("intent", intent);
            // The CoreModel values set by initialize are passed in the extras alongside the intent
            // name.
            extras.putString("appId", CoreModel.appId);
            extras.putString("channel", CoreModel.channel);
            extras.putString("serverId", CoreModel.serverId);
            extras.putString("merchantId", CoreModel.merchantId);
            extras.putString("key", CoreModel.key);
            extras.putString("appKey", CoreModel.appKey);
            ObraTixHelper.startActivity(host.game, screen, pid, extras);
            // resultMap is checked under the lock and in a loop. An answer stored before the wait
            // begins is still seen, and a spurious wakeup just waits again.
            synchronized (lock) {
                while (!ObraTixHelper.resultMap.containsKey(pid)) {
                    lock.wait();
                }
            }
            // Removing the answer leaves resultMap clear for the next call with the same pid.
            return ObraTixHelper.resultMap.remove(pid);
        });
        new Thread(task).start();
        return task;
    }

    private Set<String> trackNames() {
        // A set, so repeated track events with the same name count once.
        Set<String> names = new HashSet<>();
        for (JSONObject event : host.server.collectEvents()) {
            if (event.optString("event").equals("track")) {
                names.add(event.optString("name"));
            }
        }
        return names;
    }

    /**
     * Returns the first push_click event tracked on the server, or null, so it can serve as an
     * await condition.
     */
    private JSONObject pushClick() {
        for (JSONObject event : host.server.trackEvents()) {
            if (event.optString("event").equals("push_click")) {
                return event;
            }
        }
        return null;
    }

    /** A server on 127.0.0.1 that answers every request with this status after this delay. */
    private static HttpServer server(int status, long delayMillis) throws Exception {
        // Port 0 lets the system pick a free port, which record reads back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the response is still sent.
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static Record record(HttpServer server) {
        Record record = new Record();
        record.value = "127.0.0.1:" + server.getAddress().getPort();
        return record;
    }

    /** Taps the view showing this text. */
    private static void click(Activity activity, String text) {
        // Searching from the decor view covers the whole window, not only the content layout.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; buttons count, since
     * Button extends TextView. contentEquals compares styled text by its characters.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An OrderCallbackListener that keeps the code it was told. */
    private static class Order implements OrderCallbackListener {
        /**
         * Null until a callback arrives. Success stores 0, and failures and errors store their
         * code. The field is volatile so a value written on another thread is seen by the test
         * thread's await.
         */
        volatile Integer code;

        @Override
        public void onSuccess(String orderId, String tradeNo) {
            code = 0;
        }

        @Override
        public void onFailed(String orderId, ObraTixError error) {
            code = error.getCode();
        }

        @Override
        public void onError(String orderId, ObraTixError error) {
            code = error.getCode();
        }
    }
}
