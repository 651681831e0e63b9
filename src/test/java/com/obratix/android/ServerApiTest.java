/*
 * Exercises the SDK's server calls through IBSGameSdkAuthApi against the server behind
 * host.server. setUp initializes the host and takes the API instance from ObraTixLoader. Most
 * tests create an account on the server, log in through the API for an access token, and then call
 * the endpoint under test with that token. Failures come back as ObraTixExceptionCode, and codeOf
 * turns them into a number, so one assertion can expect either success (0) or a given code. The
 * last tests point the shared BSAuthApiConifg host list at local servers that are closed or reply
 * oddly.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.IBSGameSdkAuthApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.OneLoginCheckedThread;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Notice;
import com.obratix.android.model.ResetPwSwitchPreference;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.utils.AreaDefault;
import com.obratix.server.Store;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * The SDK's server calls through its API implementation and the stand-in server, one family each,
 * then failover and the reply errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private GameHost host;
    private IBSGameSdkAuthApi api;
    private Context context;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        host.initialize();
        api = ObraTixLoader.authApi;
        context = host.app;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns 0 when the call succeeds, or the exception's mCode. Any other exception fails the
     * test as an AssertionError rather than passing for a code. Calls that return nothing are
     * wrapped in a lambda returning null to fit Callable.
     */
    private int codeOf(Callable<?> call) {
        try {
            call.call();
            return 0;
        } catch (ObraTixExceptionCode e) {
            return e.mCode;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void passwordLoginFetchesTheUsersInfo() throws Exception {
        String uid = host.server.addAccount("0911000001", "玩家一", "secret-1");
        ObraTixAuth auth = api.callLogin(context, "0911000001", "secret-1", "", "");
        assertEquals(uid, auth.mMid);
        assertEquals("玩家一", auth.mUName);
        assertTrue(auth.mActivate);
        assertEquals(uid, host.server.uidOfToken(auth.mAccessKey));
        // Same phone with a wrong password is refused as E_PASSWORD_ERROR in particular.
        assertEquals(ObraTixExceptionCode.E_PASSWORD_ERROR, codeOf(() -> api.callLogin(context, "0911000001", "wrong-1", "", "")));
    }

    @Test
    public void touristLoginKeepsOneTouristPerDevice() throws Exception {
        // Two tourist logins from one device must come back as the same member id, held by the
        // server against CoreModel.udid.
        ObraTixAuth first = api.callTouristLogin(context, "");
        ObraTixAuth again = api.callTouristLogin(context, "");
        assertTrue(Integer.parseInt(first.mMid) > 0);
        assertEquals(first.mMid, again.mMid);
        assertTrue(host.server.touristOf(CoreModel.udid).isTourist());
    }

    @Test
    public void refreshAndRenewReplaceTheToken() throws Exception {
        host.server.addAccount("0911000002", null, "secret-2");
        String token = api.callLogin(context, "0911000002", "secret-2", "", "").mAccessKey;
        ObraTixAuth refreshed = api.callRefreshToken(context, token);
        assertNotEquals(token, refreshed.mAccessKey);
        // The refresh used up the old token, so sending it again is reported as not logged in.
        assertEquals(ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN, codeOf(() -> api.callRefreshToken(context, token)));
        ObraTixAuth renewed = api.callRenewToken(context, refreshed.mAccessKey);
        assertNotNull(host.server.uidOfToken(renewed.mAccessKey));
        // mExpires is a numeric string on the same clock as BSAuthApiConifg.getSystemTime, so a
        // renewed token must expire later than now.
        assertTrue(Long.parseLong(renewed.mExpires) > BSAuthApiConifg.getSystemTime());
    }

    @Test
    public void phoneCodeRegistersAndResetsThePassword() throws Exception {
        String tel = "0922000003";
        api.callPhoneCaptcha(context, tel, "1", "", "");
        // The SMS code is read back from the server, as the user would read it from the text
        // message.
        String uid = api.callPhoneRegister(context, tel, "1", "新玩家", host.server.lastSmsCode(tel), "secret-3");
        assertEquals(tel, host.server.account(uid).tel);
        assertEquals(uid, new UserModel(context).getUserinfo().uid);
        // a used code can't register again, a registered phone gets no register code
        assertEquals(ObraTixExceptionCode.E_CAPTCHA_IS_NOT_MATCH,
                codeOf(() -> api.callResetPwd(context, tel, "1", host.server.lastSmsCode(tel), "secret-new")));
        // With an empty last argument, a register code for a phone already taken is refused as
        // E_TEL_EXIST.
        assertEquals(ObraTixExceptionCode.E_TEL_EXIST, codeOf(() -> { api.callPhoneCaptcha(context, tel, "1", "", ""); return null; }));

        // Passing "1" as the last argument does get a code for this registered phone, and that
        // code then resets the password.
        api.callPhoneCaptcha(context, tel, "1", "", "1");
        assertTrue(api.callResetPwd(context, tel, "1", host.server.lastSmsCode(tel), "secret-new"));
        assertEquals(uid, api.callLogin(context, tel, "secret-new", "", "").mMid);
    }

    @Test
    public void captchaIsAskedForWhenTheServerWantsIt() throws Exception {
        host.server.captchaRequired = true;
        // With captchaRequired set, an SMS request without captcha text is refused as a mismatch.
        // After fetching a captcha, the server's text for this device's udid lets the same request
        // through.
        assertEquals(ObraTixExceptionCode.E_CAPTCHA_IS_NOT_MATCH, codeOf(() -> { api.callPhoneCaptcha(context, "0922000004", "1", "", ""); return null; }));
        assertNotNull(api.callGetCaptcha(context));
        api.callPhoneCaptcha(context, "0922000004", "1", host.server.captchaText(CoreModel.udid), "");
        assertNotNull(host.server.lastSmsCode("0922000004"));
    }

    @Test
    public void countriesNoticeSwitchAndConfigs() throws Exception {
        // mCountries is a static list, so it is cleared first; otherwise entries from an earlier
        // test could satisfy the index-0 check.
        AreaDefault.mCountries.clear();
        api.callGetCountry(context);
        assertEquals(886, AreaDefault.mCountries.get(0).getCountry_id());

        host.server.hasNotice = 1;
        host.server.noticeContent = "維護公告";
        Notice notice = api.callGetNotice(context);
        assertEquals(1, notice.getHas_notice());
        assertEquals("維護公告", notice.getContent());

        host.server.findPasswordState = "1";
        assertEquals("1", api.callGetSwitch(context)[0]);

        host.server.configEnableAppleLogin = 0;
        api.callGetConfig(context);
        assertFalse(BSAuthApiConifg.sharedConfig().enableAppleLogin());
        // A second config loaded from the context reads back what callGetConfig stored: the Apple
        // login still off and the login host still this server.
        BSAuthApiConifg cached = new BSAuthApiConifg(1);
        cached.loadConfig(context, 0);
        assertFalse(cached.enableAppleLogin());
        assertEquals(host.server.url(), cached.getHttpListElement(0, "login"));
        api.callGetPayConfig(context);
        assertEquals(host.server.url(), BSAuthApiConifg.sharedConfig().getHttpListElement(0, "pay_config"));
    }

    @Test
    public void destroyedAccountWaitsInItsCoolOffUntilReverted() throws Exception {
        host.server.addAccount("0911000005", null, "secret-5");
        String token = api.callLogin(context, "0911000005", "secret-5", "", "").mAccessKey;
        // Destroying returns a voucher. Logging in afterwards fails with 500101, and that
        // exception carries an access key that callRevertUser accepts to undo the destroy.
        assertFalse(api.callDestroyUser(context, token).getVoucher_no().isEmpty());
        String key = null;
        try {
            api.callLogin(context, "0911000005", "secret-5", "", "");
            // Reached only if the login wrongly succeeded.
            fail();
        } catch (ObraTixExceptionCode e) {
            assertEquals(500101, e.mCode);
            key = e.getAccessKey();
        }
        assertTrue(api.callRevertUser(context, key).isSuccess());
        assertNotNull(api.callLogin(context, "0911000005", "secret-5", "", "").mAccessKey);
    }

    @Test
    public void smsTicketBindsAPhoneAndChangesThePassword() throws Exception {
        // This account has no phone, so it logs in by its name until a phone is bound.
        String uid = host.server.addAccount(null, "無手機", "secret-6");
        String token = api.callLogin(context, "無手機", "secret-6", "", "").mAccessKey;
        String tel = "0933000006";
        SmsData bindCode = api.sendSmsCode(context, 1, 1, tel);
        assertEquals(ObraTixExceptionCode.E_CAPTCHA_IS_NOT_MATCH,
                codeOf(() -> api.sendSmsBind(context, token, bindCode.getSmsTicket(), "000000", "", "", "")));
        api.sendSmsBind(context, token, bindCode.getSmsTicket(), host.server.lastSmsCode(tel), "", "", "");
        BindInforData info = api.getUserInfor(context, token);
        assertEquals(tel, info.getTel());

        // A second ticket, asked for with 2 instead of 1 as the first argument, is what resetPwd
        // takes for the password change.
        SmsData pwdCode = api.sendSmsCode(context, 2, 1, tel);
        api.resetPwd(context, pwdCode.getSmsTicket(), host.server.lastSmsCode(tel), "secret-66");
        assertEquals(uid, api.callLogin(context, tel, "secret-66", "", "").mMid);
    }

    @Test
    public void myCardOrderIsNotifiedOnlyOncePaid() throws Exception {
        String uid = host.server.addAccount("0911000007", null, "secret-7");
        String token = api.callLogin(context, "0911000007", "secret-7", "", "").mAccessKey;
        MyCardOrder order = api.buildOrderMyCard(context, uid, uid, token, "0911000007", "勇者", "game-1", "server-1",
                "1", "merchant-1", "300", "30", "cp-order-1", "金幣", "一包", "ext", "TWD");
        assertEquals(uid, order.getUid());
        Store.Order stored = host.server.orders().get(0);
        assertEquals(order.getOrder_no(), stored.orderNo);
        // notifyMyCard gives 0 while the order is unpaid and 1 once the server marks its auth code
        // paid; an unknown trade sequence is an error, not 0.
        assertEquals(0, api.notifyMyCard(context, uid, stored.facTradeSeq));
        host.server.markPaid(order.getAuth_code());
        assertEquals(1, api.notifyMyCard(context, uid, stored.facTradeSeq));
        assertNotEquals(0, codeOf(() -> api.notifyMyCard(context, uid, "no-such-trade")));
    }

    @Test
    public void zoneAndRoleAreRecordedForTheUser() throws Exception {
        String uid = host.server.addAccount("0911000008", null, "secret-8");
        String token = api.callLogin(context, "0911000008", "secret-8", "", "").mAccessKey;
        api.notifyZone(context, uid, token, "s1", "一服", "r1", "勇者");
        api.updateRole(context, uid, token, "魔王", "r2");
        // Each report is recorded once per call, so index 0 is the one just sent.
        assertEquals("s1", host.server.zoneReports().get(0).get("zone_id"));
        assertEquals("魔王", host.server.roleReports().get(0).get("role_name"));
        // A token the server never issued fails the role update as not logged in.
        assertEquals(ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN, codeOf(() -> { api.updateRole(context, uid, "tk_forged", "x", "y"); return null; }));
    }

    @Test
    public void collectReportsReachTheCollectHosts() throws Exception {
        // The collect report is sent in the background, so the test waits for the server to
        // receive it.
        new CollectApi(context, "100009").login(0, "玩家", 0, 0);
        host.await(() -> !host.server.collectEvents().isEmpty());
        JSONObject event = host.server.collectEvents().get(0);
        assertEquals("login", event.getString("event"));
        assertEquals("100009", event.getString("uid"));
    }

    @Test
    public void aHostThatIsDownIsSkippedAndMovedBack() throws Exception {
        // Binding to port 0 takes a free port; stopping the server at once leaves a URL where
        // nothing listens.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String downUrl = "http://127.0.0.1:" + down.getAddress().getPort();
        down.stop(0);
        // The dead URL is listed first. The call fails over to the second host, and the list is
        // reordered so that the working host becomes element 0.
        BSAuthApiConifg.sharedConfig().setConfig(new JSONObject("{\"http_list\":\"" + downUrl + "," + host.server.url() + "\"}"));
        assertEquals(downUrl, BSAuthApiConifg.sharedConfig().getHttpListElement(0, "base"));
        assertNotNull(api.callGetSwitch(context));
        assertEquals(host.server.url(), BSAuthApiConifg.sharedConfig().getHttpListElement(0, "base"));
    }

    @Test
    public void emptyAndNonJsonRepliesAreReported() throws Exception {
        // A one-element array lets the handler lambda see the reply when the test changes it
        // later.
        final String[] reply = {""};
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes("UTF-8");
            // Length -1 tells HttpServer there is no body, which is how the empty reply is sent;
            // otherwise the exact byte count is declared.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        try {
            BSAuthApiConifg.sharedConfig().setConfig(new JSONObject("{\"http_list\":\"http://127.0.0.1:" + odd.getAddress().getPort() + "\"}"));
            assertEquals(ObraTixExceptionCode.E_RESPONSE_EMPTY, codeOf(() -> api.callGetNotice(context)));
            reply[0] = "<html>busy</html>";
            // An HTML body is not JSON, so it is reported as a parse error rather than an empty
            // reply.
            assertEquals(ObraTixExceptionCode.E_JSON_RESOLVE_ERROR, codeOf(() -> api.callGetNotice(context)));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port held.
            odd.stop(0);
        }
    }

    @Test
    public void checkerThreadReportsARefusedTokenToTheGame() throws Exception {
        String uid = host.server.addAccount("0911000010", null, "secret-10");
        ObraTixAuth auth = api.callLogin(context, "0911000010", "secret-10", "", "");
        UserParcelable user = new UserParcelable();
        user.uid = uid;
        user.access_token = auth.mAccessKey;
        // The stored user is what OneLoginCheckedThread checks and renews, so it must hold the
        // live token.
        new UserModel(context).putUserinfo(user);
        final int[] invalid = {0};
        host.sdk.setAccountListener(new AccountCallBackListener() {
            @Override
            public void onAccountInvalid() {
                invalid[0]++;
            }
        });

        // With a valid token, check() renews it in storage: the new token maps to the same uid and
        // the game hears nothing.
        assertTrue(new OneLoginCheckedThread(context, user).check());
        String renewed = new UserModel(context).getUserinfo().access_token;
        assertEquals(uid, host.server.uidOfToken(renewed));
        assertEquals(0, invalid[0]);

        // Once every token of the user is revoked, check() still returns true, but
        // onAccountInvalid reaches the game asynchronously, hence the wait.
        host.server.revokeTokens(uid);
        user.access_token = renewed;
        assertTrue(new OneLoginCheckedThread(context, user).check());
        host.await(() -> invalid[0] == 1);
    }
}
