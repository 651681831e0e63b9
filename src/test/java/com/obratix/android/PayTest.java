/*
 * Exercises the SDK's pay path under Robolectric. The order runs from the pay call through
 * ForeignPayActivity, PSDKActivity and WebViewActivity back to the game's OrderCallbackListener.
 * Each path is checked against the server orders, the stored purchases and the collect events it
 * leaves. start logs in and can enter a zone, pay issues the order, and openPay waits for the pay
 * call to block before launching its screen. Page follows the order through the web screens and
 * hands each result back up the chain. The last tests check the stored-purchase rules and a direct
 * notify that those paths rest on.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.activity.ForeignPayActivity;
import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.pay.interfaces.IOrderPayCallBack;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.pay.model.MyCardPurchaseManager;
import com.obratix.android.pay.model.MyCardPurchasePreference;
import com.obratix.android.pay.model.MyCardPurchaseThread;
import com.obratix.android.utils.Utils;
import com.obratix.server.Store.Order;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Each test builds its own host. initialize is left to start or to the test itself, so some
     * tests can set server switches first.
     */
    private GameHost host;
    private String uid;
    /**
     * uid and token are filled by loggedIn from the login answer, for use by pay and
     * buildOrderMyCard.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        CoreModel.role = null; // a fresh process: no zone entered, no dev key
        CoreModel.appsflyer_dev_key = null;
    }

    @After
    public void tearDown() {
        host.stop();
        // Cleared again afterwards, because CoreModel fields are static and outlive the host.
        CoreModel.role = null;
        CoreModel.appsflyer_dev_key = null;
    }

    /** Initializes, logs in with a password through the login screen, and enters a zone unless told not to. */
    private void start(boolean zone) {
        host.initialize();
        // The tel is stored with a separate username, and the login screen is given that username.
        host.server.addAccount("912345678", "payer", "secret1");
        GameHost.Listener login = new GameHost.Listener();
        host.sdk.login(login);
        host.launch(NoticeActivity.class);
        Login_RegActivity screen = host.launch(Login_RegActivity.class);
        ((TextView) view(screen, "obratix_edit_username_login")).setText("payer");
        ((TextView) view(screen, "obratix_edit_password_login")).setText("secret1");
        view(screen, "obratix_buttonLogin").performClick();
        loggedIn(login, zone);
    }

    private void loggedIn(GameHost.Listener login, boolean zone) {
        host.await(login);
        // On failure, the assertion message shows the failure the listener got.
        assertNotNull(String.valueOf(login.failed), login.success);
        uid = login.success.getString("uid");
        token = login.success.getString("access_token");
        if (zone) {
            host.sdk.notifyZone("server-1", "S1", "role-1", "Hero");
            // notifyZone sets CoreModel.role asynchronously, and pay is refused with 8001 until it
            // is set.
            host.await(() -> "Hero".equals(CoreModel.role));
        }
    }

    private static View view(Activity a, String id) {
        // getIdentifier finds the id by name. An unknown name gives 0, and the lookup then returns
        // null.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** The game's order listener. */
    static class Paid implements OrderCallbackListener {
        /**
         * Volatile so that values written by the callbacks are seen by the test thread's await.
         * Each callback also records the order id it was given.
         */
        volatile String orderId, bsTradeNo;
        volatile ObraTixError failed, error;

        public void onSuccess(String orderId, String bsTradeNo) {
            this.orderId = orderId;
            this.bsTradeNo = bsTradeNo;
        }

        public void onFailed(String orderId, ObraTixError e) {
            this.orderId = orderId;
            failed = e;
        }

        public void onError(String orderId, ObraTixError e) {
            this.orderId = orderId;
            error = e;
        }
    }

    private Paid pay(String payUid) {
        Paid paid = new Paid();
        // Fixed order parameters. "game-order-1" is the id that answered checks comes back to the
        // game.
        host.sdk.pay(payUid, "Hero", "role-1", "server-1", 300, 30, "game-order-1", "gems", "attach", "cb", paid);
        return paid;
    }

    private Paid answered(Paid paid) {
        // Any of the three callbacks ends the wait. The order id passed to it must then be the
        // game's own.
        host.await(() -> paid.bsTradeNo != null || paid.failed != null || paid.error != null);
        assertEquals("game-order-1", paid.orderId);
        return paid;
    }

    /** The pay screen, once the pay call waits on its lock (a notify before the wait would be missed). */
    private ForeignPayActivity openPay() {
        // Scans every thread for one in WAITING state whose stack holds a PayHelper frame, which
        // marks the pay call as blocked on its lock.
        host.await(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement f : t.getValue()) {
                    if (t.getKey().getState() == Thread.State.WAITING && f.getClassName().equals(PayHelper.class.getName())) {
                        return true;
                    }
                }
            }
            return false;
        });
        return host.launch(ForeignPayActivity.class);
    }

    /** The MyCard stand-in's screens for the order the pay screen built. */
    private class Page {
        final ForeignPayActivity pay;
        /**
         * Field initializers run before the constructor body. PSDKActivity is launched first, then
         * WebViewActivity is built from the next started intent, which is the one PSDKActivity
         * sent.
         */
        final PSDKActivity psdk = host.launch(PSDKActivity.class);
        final ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, host.nextStarted()).setup();
        final Order order;

        Page(ForeignPayActivity pay) {
            this.pay = pay;
            List<Order> orders = host.server.orders();
            // The last order on the server is the one this pay just created.
            order = orders.get(orders.size() - 1);
        }

        /** The page's return link, fetched as the WebView would. */
        String link() throws Exception {
            // The link is the one the server returns for the order's authCode.
            return host.server.payReturnLink(order.authCode);
        }

        /** Follows the link as Android does: through the deep-link filter to WebViewActivity.onNewIntent. */
        int follow(String link) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(host.app.getPackageName());
            // Checks that the manifest filter routes the link to WebViewActivity before the link
            // is delivered as a new intent.
            assertEquals(WebViewActivity.class.getName(), host.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            web.newIntent(view);
            return back();
        }

        /** Hands each finished screen's result to the one that started it; returns the web page's result code. */
        int back() {
            // The order matters: PSDKActivity only finishes once it has the web result, and hand
            // requires the sender to be finishing.
            hand(web.get(), psdk);
            hand(psdk, pay);
            return shadowOf(web.get()).getResultCode();
        }

        private void hand(Activity from, Activity to) {
            assertTrue(from.isFinishing());
            // Robolectric does not deliver results between activities, so each result is passed on
            // by hand.
            shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
    }

    private List<MyCardOrder> stored() {
        // Purchases kept in preferences for a later notify; an empty list means none are pending.
        return new MyCardPurchasePreference(host.app).getPurchaseList();
    }

    private boolean collected(String event, String key, int code) {
        for (JSONObject e : host.server.collectEvents()) {
            // Matches an event by its name and an integer field, for example "pay" with
            // origin_code 7005.
            if (event.equals(e.optString("event")) && e.optInt(key) == code) {
                return true;
            }
        }
        return false;
    }

    // ---- the paths

    @Test
    public void payBeforeARoleIsSetIsRefusedAtOnce() {
        start(false);
        Paid paid = pay(uid);
        // 8001 arrives through onError during the pay call itself, and no activity is started.
        assertEquals(8001, paid.error.getCode());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void unpaidOrderFailsAndIsNotNotified() throws Exception {
        start(true);
        Paid paid = pay(uid);
        Page page = new Page(openPay());
        // The server order belongs to the logged-in uid.
        assertEquals(uid, page.order.uid);
        // The order was never marked paid, so the web screen ends with RESULT_CANCELED and the
        // game is told 1000.
        assertEquals(Activity.RESULT_CANCELED, page.follow(page.link()));
        answered(paid);
        assertEquals(1000, paid.failed.getCode());
        assertEquals("付款失敗", paid.failed.getMessage());
        // Nothing is stored and no mycard_verify event is sent: an unpaid order is never notified.
        assertTrue(stored().isEmpty());
        host.await(() -> collected("mycard_pay", "code", 1001)); // MPay's report of the unpaid result
        assertTrue(host.server.collectEvents().stream().noneMatch(e -> "mycard_verify".equals(e.optString("event"))));
    }

    @Test
    public void paidOrderIsNotifiedAndSucceeds() throws Exception {
        start(true);
        Paid paid = pay(uid);
        Page page = new Page(openPay());
        // Marking the order paid before the link is fetched makes the web screen return RESULT_OK.
        host.server.markPaid(page.order.authCode);
        assertEquals(Activity.RESULT_OK, page.follow(page.link()));
        answered(paid);
        assertEquals(page.order.orderNo, paid.bsTradeNo);
        // The server order was notified, and the stored purchase was removed afterwards.
        assertTrue(page.order.notified);
        assertTrue(stored().isEmpty());
    }

    @Test
    public void closingThePayPageCancels() {
        start(true);
        Paid paid = pay(uid);
        Page page = new Page(openPay());
        // Reaches the close image through child positions in the web screen's layout, so a change
        // to that layout breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.web.get().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick(); // the toolbar's close image
        assertEquals(Activity.RESULT_CANCELED, page.back());
        answered(paid);
        assertEquals(1000, paid.failed.getCode());
        // A cancel answers the same 1000 as an unpaid order, but with a different message.
        assertEquals("使用者取消付款", paid.failed.getMessage());
    }

    @Test
    public void payForAnotherUidFailsWith7005() {
        start(true);
        Paid paid = pay("someone-else");
        // Only the pay screen is launched here; it answers without starting the payment screens.
        openPay();
        answered(paid);
        assertEquals(1000, paid.failed.getCode());
        // The game sees 1000 while collect records the underlying 7005, and no server order is
        // made.
        host.await(() -> collected("pay", "origin_code", 7005));
        assertTrue(host.server.orders().isEmpty());
    }

    @Test
    public void payAfterLogoutShowsTheDialogThen3001() {
        start(true);
        GameHost.Listener logout = new GameHost.Listener();
        host.sdk.logout(logout);
        // Logout runs through LoadingActivity, which is launched before the logout listener is
        // awaited.
        host.launch(LoadingActivity.class);
        host.await(logout);
        Paid paid = pay(uid);
        openPay();
        // The dialog's positive button ends the pay with 3001.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answered(paid);
        assertEquals(3001, paid.failed.getCode());
    }

    @Test
    public void refusedTouristGivesUpOrBindsAPhoneAndPays() throws Exception {
        // The server switches are set before initialize so that it reads them. The await confirms
        // the agreement switch arrived as 0.
        host.server.userAgreementState = "0";
        host.server.touristRechargeClosed = true;
        host.initialize();
        host.await(() -> Utils.getSwitchOfAgreement(host.app) == 0);
        GameHost.Listener login = new GameHost.Listener();
        host.sdk.login(login);
        host.launch(NoticeActivity.class);
        // Logs in as a tourist; no license screen is launched here, unlike in OtherJobsTest.
        view(host.launch(Login_RegActivity.class), "obratix_textview_login_toursitLogin").performClick();
        loggedIn(login, true);

        // With tourist recharge closed, pay leads to TouristActivity, and closing that screen
        // answers 1000.
        Paid cancelled = pay(uid);
        openPay();
        TouristActivity tourist = host.launch(TouristActivity.class);
        view(tourist, "obratix_title_close").performClick();
        assertEquals(1000, answered(cancelled).failed.getCode());

        Paid paid = pay(uid);
        openPay();
        tourist = host.launch(TouristActivity.class);
        ((TextView) view(tourist, "obratix_id_tourist_tel")).setText("912000111");
        view(tourist, "obratix_id_tourist_obtain").performClick();
        // The SMS code is read from the server once the obtain click has requested it.
        host.await(() -> host.server.lastSmsCode("912000111") != null);
        ((TextView) view(tourist, "obratix_id_tourist_captcha")).setText(host.server.lastSmsCode("912000111"));
        ((TextView) view(tourist, "obratix_id_tourist_password")).setText("secret2");
        view(tourist, "obratix_id_tourist_bind").performClick();
        // After binding, the pay screen is launched again and the order goes on as for a normal
        // account.
        Page page = new Page(host.launch(ForeignPayActivity.class));
        // The bound phone is now on the tourist's account.
        assertEquals("912000111", host.server.account(uid).tel);
        host.server.markPaid(page.order.authCode);
        page.follow(page.link());
        assertEquals(page.order.orderNo, answered(paid).bsTradeNo);
    }

    @Test
    public void noNetworkShowsTheDialogThen2002() {
        start(true);
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both Wi-Fi and mobile are marked disconnected, so the SDK sees no network.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // The earlier dialog is kept so the await can tell the new one apart.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Paid paid = pay(uid);
        host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answered(paid);
        // With no network, the answer comes through onError with code 2002.
        assertEquals(2002, paid.error.getCode());
    }

    @Test
    public void paidOrderWhoseNotifyFailedIsNotifiedAtTheNextStart() throws Exception {
        start(true);
        Paid paid = pay(uid);
        Page page = new Page(openPay());
        host.server.markPaid(page.order.authCode);
        String link = page.link();
        // Stopping the server after the link is fetched lets the web step succeed while the notify
        // that follows fails.
        host.server.stop();
        page.follow(link);
        answered(paid); // the notify is retried later, so the game is told it succeeded
        assertEquals(page.order.orderNo, paid.bsTradeNo);
        // The order is kept in preferences for a retry.
        assertEquals(page.order.orderNo, stored().get(0).getOrder_no());

        // the app ends (its retry thread with it) and starts again with the server back
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MyCardPurchaseThread) {
                t.interrupt();
            }
        }
        host.server.start();
        // ObraTix's mInstance is cleared by reflection so that initialize builds a new instance,
        // as a fresh process would.
        Field instance = ObraTix.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        host.initialize();
        Thread.sleep(30000); // the supplement thread's pause before it notifies
        // The stored order disappears once the restarted SDK has notified it.
        host.await(() -> stored().isEmpty());
        assertTrue(page.order.notified);
    }

    @Test
    public void revenueGoesToAppsFlyerAndCollect() {
        // configPayReport is set to 1 before initialize, so revenue reporting is on.
        host.server.configPayReport = 1;
        host.initialize();
        CoreModel.appsflyer_dev_key = "dev-key";
        PayHelper.reportRevenue(host.app, "1234", "OT1");
        PayHelper.reportRevenue(host.app, "1200", "OT2");
        // The amount string is divided by 100: "1234" gives af_revenue=12.34 in the AppsFlyer log.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.contains("af_revenue=12.34"));
        host.await(() -> host.server.collectEvents().stream().filter(e -> "track".equals(e.optString("event"))).count() == 2);
        // The last track event sent to collect is for "1200", and it is reported as "12".
        assertEquals("12", host.server.collectEvents().stream().filter(e -> "track".equals(e.optString("event")))
                .reduce((a, b) -> b).get().optJSONObject("values").optString("af_revenue"));
    }

    // ---- the rules they rest on

    @Test
    public void storedOrdersKeepOneCopyEachAndSkipIncompleteOnes() {
        host.initialize();
        MyCardPurchasePreference preference = new MyCardPurchasePreference(host.app);
        preference.putPurchaseInfo(order("OT1", "MC1"));
        preference.putPurchaseInfo(order("ot1", "MC1"));
        preference.putPurchaseInfo(order(null, "MC2"));
        preference.putPurchaseInfo(order("OT3", null));
        preference.putPurchaseInfo(order("OT4", "MC4"));
        // Only two of the five puts are kept. "ot1" with MC1 repeats the first, and the orders
        // with a null order number or a null trade sequence are skipped.
        assertEquals(2, stored().size());
        // A new object with the same fields removes the stored one, so removal matches by content.
        preference.removePurchase(order("OT1", "MC1"));
        assertEquals("OT4", stored().get(0).getOrder_no());
        assertEquals(1, stored().size());
    }

    @Test
    public void notifyOfAnUnpaidTradeFailsAndDropsTheOrder() throws Exception {
        start(true);
        // Building the order also creates its server order. That order's facTradeSeq is copied in
        // so the notify refers to it.
        MyCardOrder order = ObraTixLoader.authApi.buildOrderMyCard(host.app, uid, uid, token, "Hero", "role-1", "game-1",
                "server-1", "ch", "merchant-1", "300", "30", "out-1", "gems", "desc", "cb", "TWD");
        order.setFacTradeSeq(host.server.orders().get(0).facTradeSeq);
        // A value of -1 in answer[0] means no callback has arrived yet.
        final int[] answer = {-1, 0};
        MyCardPurchaseManager.sharedInstance().notifyOrder(order, new IOrderPayCallBack() {
            public void onCallBack(List<String> list, int result, int code, String msg, int sdkCode, String sdkMsg) {
                answer[0] = result;
                answer[1] = code;
            }
        });
        host.await(() -> answer[0] != -1);
        // An unpaid trade gives result 2 with code 4003, and the order is not kept.
        assertEquals(2, answer[0]);
        assertEquals(4003, answer[1]);
        assertTrue(stored().isEmpty());
    }

    private static MyCardOrder order(String orderNo, String facTradeSeq) {
        // Only the two fields the preference rules look at are set.
        MyCardOrder order = new MyCardOrder();
        order.setOrder_no(orderNo);
        order.setFacTradeSeq(facTradeSeq);
        return order;
    }
}
