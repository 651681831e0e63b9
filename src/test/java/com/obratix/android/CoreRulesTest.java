/*
 * Robolectric tests of the SDK's core rules, each driving real classes against the application
 * context. The signing tests send requests through CommonParamsInterceptor to a local HTTP server.
 * They then compare the received sign with one rebuilt by expectedSign from the received
 * parameters. Other tests cover the host lists of BSAuthApiConifg, login reply parsing in
 * ObraTixAuth, the preference-backed stores and the login-state checks in Utils. gameIds writes
 * static CoreModel fields, so each signing test calls it first rather than relying on another
 * test.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.UserDAO;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.model.UsernameListModel;
import com.obratix.android.net.CommonParamsInterceptor;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.MD5;
import com.obratix.android.utils.SecurePreferences;
import com.obratix.android.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The rules the jobs rest on: request signing, host lists, reply parsing, the stores and the
 * login-state checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends a request through the interceptor to a local server and returns what arrived. */
    private Map<String, String> sent(String query, FormBody form) throws Exception {
        // A one-slot array lets the server's handler lambda hand back what it received.
        final String[] got = new String[1];
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // A POST carries its fields in the body; a GET has an empty body, so the raw query
            // string is taken instead.
            got[0] = body.size() > 0 ? body.toString("UTF-8") : exchange.getRequestURI().getRawQuery();
            // Length 0 here means a chunked reply with no content; closing the exchange ends it so
            // that execute can return.
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        server.start();
        try {
            Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/path" + query);
            // execute is synchronous and the handler runs before the reply is sent, so got[0] is
            // set once this returns.
            new OkHttpClient.Builder().addInterceptor(new CommonParamsInterceptor()).build()
                    .newCall(form == null ? request.get().build() : request.post(form).build()).execute().close();
        } finally {
            server.stop(0);
        }
        Map<String, String> params = new TreeMap<>();
        // Splits on & and on the first =, URL-decoding both sides. A pair with no = gets an empty
        // value, and a repeated name keeps its last value.
        for (String pair : got[0].split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        return params;
    }

    /**
     * Rebuilds the signature independently: parameter values in name order, joined with no
     * separators or names, then passed to MD5.sign with appKey. It skips sign and, in any letter
     * case, item_name and item_desc. Example: {b=2, a=1, item_name=x, sign=s} gives the content
     * "12".
     */
    private static String expectedSign(Map<String, String> params) {
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder content = new StringBuilder();
        for (String name : names) {
            if (!name.equals("sign") && !name.equalsIgnoreCase("item_name") && !name.equalsIgnoreCase("item_desc")) {
                content.append(params.get(name));
            }
        }
        return MD5.sign(content.toString(), CoreModel.appKey);
    }

    private static void gameIds() {
        // These static fields are shared by all tests. The asserts below expect appId as game_id,
        // serverId as server_id and udid as udid.
        CoreModel.appId = "game-1";
        CoreModel.serverId = "server-1";
        CoreModel.merchantId = "merchant-1";
        CoreModel.appKey = "key-1";
        CoreModel.udid = "device-1";
        CoreModel.api_ver = "1";
    }

    @Test
    public void postKeepsItsFieldsAndAddsTheCommonParamsAndTheSign() throws Exception {
        gameIds();
        // The non-ASCII item_name with a space checks that form values survive encoding, and it is
        // one of the fields left out of the sign.
        Map<String, String> params = sent("", new FormBody.Builder().add("account", "0912345678").add("item_name", "一包 金幣").build());
        assertEquals("0912345678", params.get("account"));
        assertEquals("一包 金幣", params.get("item_name"));
        // Besides the form's own fields, the interceptor is expected to add game_id, udid,
        // platform and sign to the body.
        assertEquals("game-1", params.get("game_id"));
        assertEquals("device-1", params.get("udid"));
        assertEquals("fgo_mycard", params.get("platform"));
        assertEquals(expectedSign(params), params.get("sign"));
    }

    @Test
    public void getSignsItsQueryWithTheCommonParams() throws Exception {
        gameIds();
        // With no form, sent issues a GET and reads the parameters from the query string.
        Map<String, String> params = sent("?id=7", null);
        assertEquals("7", params.get("id"));
        assertEquals("server-1", params.get("server_id"));
        assertEquals(expectedSign(params), params.get("sign"));
    }

    @Test
    public void configHostsGoFirstInTheirOrderAndFailedHostsMoveToTheEnd() throws Exception {
        BSAuthApiConifg config = new BSAuthApiConifg(1);
        // config_https 0 is expected to turn https() off. http_list fills the base list and
        // config_login_http the login list, each split on commas in order.
        config.setConfig(new JSONObject("{\"config_https\":0,\"http_list\":\"http://a,http://b\","
                + "\"config_login_http\":\"http://b,http://login\"}"), context, 0);
        assertEquals("http://a", config.getHttpListElement(0, "base"));
        assertEquals("http://b", config.getHttpListElement(1, "base"));
        assertEquals("http://b", config.getHttpListElement(0, "login"));
        assertEquals("http://login", config.getHttpListElement(1, "login"));

        config.movePosOfHttpList(1, "login");
        assertEquals("http://login", config.getHttpListElement(0, "login"));
        assertEquals("http://b", config.getHttpListElement(config.currentLoginNetList().size() - 1, "login"));

        // a working pay host moves to the front of the pay list, not of the base list
        config.setConfig(new JSONObject("{\"config_pay_android_https\":0,\"config_pay_http\":\"http://pay1,http://pay2\"}"), null, 1);
        config.rangeHttpList("http://pay2", "pay");
        assertEquals("http://pay2", config.getHttpListElement(0, "pay"));
        assertEquals("http://a", config.getHttpListElement(0, "base"));

        // the config was cached: a fresh instance reads it back
        BSAuthApiConifg cached = new BSAuthApiConifg(1);
        // A fresh instance, so none of the values set on config are in its memory.
        cached.loadConfig(context, 0);
        assertEquals("http://a", cached.getHttpListElement(0, "base"));
        assertFalse(cached.https());
    }

    @Test
    public void channelIsOneWhenTheAppShipsNoChannelFile() {
        assertEquals("1", CoreModel.getChannelCode(context));
    }

    @Test
    public void loginReplyKeepsTwoThirdsOfTheTimeLeftAndAcceptsAnInactiveAccount() throws Exception {
        long now = BSAuthApiConifg.getSystemTime();
        ObraTixAuth auth = new ObraTixAuth();
        // expires is now + 300000 ms; code 500001 is accepted as a login but leaves the account
        // inactive.
        auth.parseLoginResponse("{\"code\":500001,\"uid\":\"7\",\"access_key\":\"tk\",\"expires\":" + (now + 300000) + "}", context);
        assertFalse(auth.mActivate);
        assertEquals(String.valueOf(now + 300000), auth.mLongExpires);
        long expires = Long.parseLong(auth.mExpires);
        // Two thirds of the 300000 ms left is 200000, so mExpires should be near now + 200000, and
        // the 1000 ms margin absorbs time passing during the call. mLongExpires keeps the reply's
        // value unchanged.
        assertTrue(expires >= now + 199000 && expires <= now + 201000);
    }

    @Test
    public void refusedRepliesCarryTheirCodeAndTheCoolOffAccessKey() {
        BSGameSDKR.init(context);
        ObraTixExceptionCode.init();
        assertEquals(500101, codeOf("{\"code\":500101,\"message\":\"cool-off\",\"access_key\":\"revert-1\"}"));
        try {
            // A refused reply still hands its access_key to the caller through the exception.
            new ObraTixAuth().parseLoginResponse("{\"code\":500101,\"message\":\"cool-off\",\"access_key\":\"revert-1\"}", context);
            fail();
        } catch (ObraTixExceptionCode e) {
            assertEquals("revert-1", e.getAccessKey());
        }
        // Empty text, a JSON array and an object without a code each map to a distinct code.
        assertEquals(ObraTixExceptionCode.E_RESPONSE_EMPTY, codeOf(""));
        assertEquals(ObraTixExceptionCode.E_JSON_RESOLVE_ERROR, codeOf("[1,2]"));
        assertEquals(-1, codeOf("{\"message\":\"no code\"}"));
    }

    private int codeOf(String reply) {
        try {
            new ObraTixAuth().parseLoginResponse(reply, context);
            // 0 means the reply was accepted; it differs from every code asserted above, including
            // -1.
            return 0;
        } catch (ObraTixExceptionCode e) {
            return e.mCode;
        }
    }

    @Test
    public void securePreferencesStoreValuesAndNamesEncrypted() {
        SecurePreferences preferences = new SecurePreferences(context, "secure", "secret-key", true);
        preferences.put("password", "p@ss-1");
        assertEquals("p@ss-1", preferences.getString("password"));
        SharedPreferences raw = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        // Read through plain SharedPreferences: neither the name nor the value may appear as
        // written.
        assertFalse(raw.getAll().containsKey("password"));
        assertFalse(raw.getAll().containsValue("p@ss-1"));
        // Same file with a different key: the value cannot be decrypted, and the test expects
        // null.
        assertNull(new SecurePreferences(context, "secure", "other-key", true).getString("password"));
        preferences.removeValue("password");
        assertNull(preferences.getString("password"));
    }

    @Test
    public void modelStoresKeepUsersAccountListAndCache() {
        UNamePwdMap names = new UNamePwdMap();
        names.mUNamepwdMap.put("0911", "pw-1");
        // Each step uses a new model instance, so the round trip goes through the stored
        // preferences rather than an object in memory.
        new UsernameListModel(context).putUNamePwdMap(names);
        assertEquals("pw-1", new UsernameListModel(context).getUNameList().mUNamepwdMap.get("0911"));

        ObraTixAuth auth = new ObraTixAuth();
        auth.mAccessKey = "tk_1";
        auth.mMid = "100001";
        auth.mAvatar = "face";
        auth.mBig_Avatar = "big-face";
        UserParcelable user = new UserParcelable();
        user.username = "0911";
        new UserinfoCacheModel(context).saveUserCacheWithUname(user, auth);
        UserParcelable cached = new UserinfoCacheModel(context).getUserinfoCache().mUserinfoList.get("0911");
        assertEquals("tk_1", cached.access_token);
        // The cache is expected to take the big avatar, not mAvatar, as s_avatar.
        assertEquals("big-face", cached.s_avatar);
    }

    @Test
    public void userDaoUpdatesTheStoredUserWithTheNewSession() {
        UserParcelable stored = new UserParcelable();
        stored.uid = "100001";
        stored.username = "0911";
        stored.password = "pw-1";
        new UserModel(context).putUserinfo(stored);
        UserParcelable renewed = new UserParcelable();
        renewed.access_token = "tk_new";
        renewed.expire_in = 42;
        ObraTixAuth auth = new ObraTixAuth();
        auth.mUName = "nick";
        // Expected to merge: username and password stay from the stored user, access_token comes
        // from renewed, and the nickname comes from auth.mUName.
        UserDAO.getInstance().init(context).saveUserInfoWithUser(renewed, auth);
        UserParcelable saved = new UserModel(context).getUserinfo();
        assertEquals("0911", saved.username);
        assertEquals("pw-1", saved.password);
        assertEquals("tk_new", saved.access_token);
        assertEquals("nick", saved.nickname);
    }

    @Test
    public void loginStateFollowsTheExpiryAndLogoutKeepsOnlyTheCredentials() {
        Utils utils = new Utils();
        long now = BSAuthApiConifg.getSystemTime();
        UserParcelable user = new UserParcelable();
        user.uid = "100001";
        user.username = "0911";
        user.password = "pw-1";
        user.access_token = "tk_1";
        // Expiry times are millisecond timestamps on the same clock as getSystemTime.
        user.expire_in = now + 60000;
        user.long_expire_in = now + 120000;
        new UserModel(context).putUserinfo(user);
        assertTrue(utils.checkIsLogined(context));
        // The asserts cover three bands: before expire_in, between expire_in and long_expire_in,
        // and after long_expire_in, each with its own status code. checkIsLogined is true in the
        // first band and false in the second.
        assertEquals(Utils.IS_IN_EXPIRE, utils.checkLoginedStatus(context));

        user.expire_in = now - 60000;
        new UserModel(context).putUserinfo(user);
        assertFalse(utils.checkIsLogined(context));
        assertEquals(Utils.IS_EXPIRE_TO_LONGEXPIRE, utils.checkLoginedStatus(context));
        user.long_expire_in = now - 1000;
        new UserModel(context).putUserinfo(user);
        assertEquals(Utils.IS_OUT_LONGEXPIRE, utils.checkLoginedStatus(context));

        // With platform 1 the user counts as logged in even though expire_in has passed.
        user.platform = 1;
        new UserModel(context).putUserinfo(user);
        assertTrue(utils.checkIsLogined(context));
        user.platform = 0;
        new UserModel(context).putUserinfo(user);

        utils.loginoutUser(context);
        UserParcelable out = new UserModel(context).getUserinfo();
        assertFalse(utils.checkIsLogined(context));
        // Logout is expected to clear the token while username and password stay stored.
        assertNull(out.access_token);
        assertEquals("0911", out.username);
        assertEquals("pw-1", out.password);
    }
}
