// Stand-in for the SDK's server (account, sign-in, pay, collect), for tests and the example: a
// plain com.sun.net.httpserver server on 127.0.0.1 and a free port with in-memory state. It answers
// the paths and form fields that com.obratix.android.api.BSGameSdkAuthApi, CollectApi and
// TrackDataApi use, with the JSON keys the ObraTixAuth parsers read, checks the sign that
// CommonParamsInterceptor adds to every /api/ request, and serves the MyCard pay page that the
// MyCard SDK stand-in opens. It is not the real server.
package com.obratix.server;

import static com.obratix.android.api.ObraTixExceptionCode.E_ACCESS_DENIED;
import static com.obratix.android.api.ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN;
import static com.obratix.android.api.ObraTixExceptionCode.E_ACTIVATION_UNNECESSARY;
import static com.obratix.android.api.ObraTixExceptionCode.E_API_SIGN_INVALID;
import static com.obratix.android.api.ObraTixExceptionCode.E_CAPTCHA_IS_NOT_MATCH;
import static com.obratix.android.api.ObraTixExceptionCode.E_CODE_TOKEN_ERROR;
import static com.obratix.android.api.ObraTixExceptionCode.E_DOCUMENT_IS_NOT_EXISTS;
import static com.obratix.android.api.ObraTixExceptionCode.E_GAME_NOT_ACTIVEABLE;
import static com.obratix.android.api.ObraTixExceptionCode.E_PASSWORD_ERROR;
import static com.obratix.android.api.ObraTixExceptionCode.E_PASSWORD_TOO_SHORT;
import static com.obratix.android.api.ObraTixExceptionCode.E_REQUEST_ERROR;
import static com.obratix.android.api.ObraTixExceptionCode.E_TEL_EXIST;
import static com.obratix.android.api.ObraTixExceptionCode.E_TEL_INVALID;
import static com.obratix.android.api.ObraTixExceptionCode.E_TOURIST_RECHARGE_CLOSED;
import static com.obratix.android.api.ObraTixExceptionCode.E_USER_IS_NOT_EXISTS;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.server.Store.Account;
import com.obratix.server.Store.Country;
import com.obratix.server.Store.Order;
import com.obratix.server.Store.Ticket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Pattern RETURN_LINK = Pattern.compile("<a id=\"return\" href=\"([^\"]*)\"");

    // ---- settings (tests and the example set them before the case they set up)

    /** -105 from /sms/send and /tourist/login unless the captcha last drawn for the device is given. */
    public volatile boolean captchaRequired;
    /** Accounts that were never activated log in with 500001 and need an activation code. */
    public volatile boolean activationRequired;
    /** A tourist's MyCard order is refused with -15. */
    public volatile boolean touristRechargeClosed;
    /** Life of a session token ("expires" = start + this). */
    public volatile long tokenLifeMillis = 30 * DAY;
    /** The notice: has_notice 1 shows it; type 1 text (content), 2 image (the server's /static/notice.png). */
    public volatile int hasNotice;
    public volatile String noticeTitle = "公告";
    public volatile int noticeType = 1;
    public volatile String noticeContent = "";
    /** open_login 0 closes the login after the notice. */
    public volatile int openLogin = 1;
    /** The switch answer: "0" native password reset, else the web page at findPasswordUrl. */
    public volatile String findPasswordState = "0";
    public volatile String findPasswordUrl = "";
    public volatile String userAgreementState = "1";
    /** Config flags (1 on, 0 off). */
    public volatile int configEnableAppleLogin = 1;
    public volatile int configPayReport;
    public volatile int configTouristRegister = 1;
    public volatile int configNamepwdRegister = 1;

    private final String appKey;
    private final Store store = new Store();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;
    private volatile String url;

    /** appKey: the game's app key, which the SDK signs every request with. */
    public StandInServer(String appKey) {
        this.appKey = appKey;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // after a stop it listens again at the same address, as a server back from an outage
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1))), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>", once started. */
    public String url() {
        if (url == null) {
            throw new IllegalStateException("not started");
        }
        return url;
    }

    /** The MyCard pay page (takes ?auth_code=...), for the MyCard SDK stand-in's "paymentsdk.url". */
    public String payPageUrl() {
        return url() + "/mycard/pay";
    }

    // ---- test-side setup and observation

    /**
     * Adds an account with this Taiwan phone and nickname (either may be null, not both) and password;
     * returns its uid.
     */
    public String addAccount(String tel, String nickname, String password) {
        synchronized (store) {
            if ((tel == null && nickname == null) || (tel != null && store.byTel(tel) != null)
                    || (nickname != null && store.byNickname(nickname) != null)) {
                throw new IllegalArgumentException("phone or nickname missing or taken: " + tel + ", " + nickname);
            }
            Account account = store.newAccount();
            account.tel = tel;
            account.countryId = tel == null ? 0 : 1;
            account.nickname = nickname;
            account.password = password;
            return account.uid;
        }
    }

    /** Adds a one-use activation code. */
    public void addActivationCode(String code) {
        synchronized (store) {
            store.addActivationCode(code);
        }
    }

    /** Puts the account in its deletion cool-off, as /user/destroy does; returns the key /user/revert takes. */
    public String startCoolOff(String uid) {
        synchronized (store) {
            return store.byUid(uid).revertKey = "rv_" + store.randomHex(12);
        }
    }

    /** Refuses every session token of the account from now on (-101, or 900000 for a third-party auto-login). */
    public void revokeTokens(String uid) {
        synchronized (store) {
            store.retireAll(uid);
        }
    }

    /** The uid whose live session this token is, or null when it is unknown, retired or expired. */
    public String uidOfToken(String token) {
        synchronized (store) {
            return store.liveSessionUid(token);
        }
    }

    /** The last SMS code "sent" to the phone (whether used or not), or null. */
    public String lastSmsCode(String tel) {
        synchronized (store) {
            return store.lastSmsCode(tel);
        }
    }

    /** The text of the captcha last drawn for the device (the common parameter udid), or null. */
    public String captchaText(String udid) {
        synchronized (store) {
            return store.captcha(udid);
        }
    }

    public Account account(String uid) {
        synchronized (store) {
            return store.byUid(uid);
        }
    }

    public Account accountByTel(String tel) {
        synchronized (store) {
            return store.byTel(tel);
        }
    }

    /** The device's tourist (not yet bound to a phone), or null. */
    public Account touristOf(String udid) {
        synchronized (store) {
            return store.touristOf(udid);
        }
    }

    /** The MyCard orders built so far, in order. */
    public List<Order> orders() {
        synchronized (store) {
            return new ArrayList<Order>(store.orders);
        }
    }

    /** Plays MyCard's side: the order with this auth code is paid from now on. */
    public void markPaid(String authCode) {
        synchronized (store) {
            Order order = store.orderByAuthCode(authCode);
            if (order == null) {
                throw new IllegalArgumentException("no order with auth code " + authCode);
            }
            order.paid = true;
        }
    }

    /** Fetches the pay page for the auth code, as the WebView would, and returns its return link. */
    public String payReturnLink(String authCode) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(payPageUrl() + "?auth_code="
                + URLEncoder.encode(authCode, "UTF-8")).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("pay page: HTTP " + connection.getResponseCode());
            }
            Matcher m = RETURN_LINK.matcher(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IOException("pay page without a return link");
            }
            return m.group(1).replace("&amp;", "&");
        } finally {
            connection.disconnect();
        }
    }

    /** Parsed "data" of each /api/collect/report, in arrival order. */
    public List<JSONObject> collectEvents() {
        synchronized (store) {
            return new ArrayList<JSONObject>(store.collectEvents);
        }
    }

    /** Parsed "data" of each /api/collect/track, in arrival order. */
    public List<JSONObject> trackEvents() {
        synchronized (store) {
            return new ArrayList<JSONObject>(store.trackEvents);
        }
    }

    /** Each accepted /zone report: uid, zone_id, zone_name, role_id, role_name. */
    public List<Map<String, String>> zoneReports() {
        synchronized (store) {
            return new ArrayList<Map<String, String>>(store.zoneReports);
        }
    }

    /** Each accepted /role report: uid, role_id, role_name. */
    public List<Map<String, String>> roleReports() {
        synchronized (store) {
            return new ArrayList<Map<String, String>>(store.roleReports);
        }
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = params(exchange);
            if (path.startsWith("/api/")) {
                if (!signed(p)) {
                    sendJson(exchange, json("code", E_API_SIGN_INVALID, "message", "簽名錯誤"));
                } else if (path.equals("/api/client/captcha")) {
                    captcha(exchange, p);
                } else {
                    JSONObject reply = api(path, p);
                    if (reply == null) {
                        send(exchange, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendJson(exchange, reply);
                    }
                }
            } else if (path.equals("/mycard/pay")) {
                payPage(exchange, p);
            } else if (path.equals("/static/notice.png")) {
                send(exchange, 200, "image/png", Png.picture(240, 120, 0x3366CC));
            } else if (path.equals("/static/face.png")) {
                send(exchange, 200, "image/png", Png.picture(64, 64, 0xCC6633));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) { // a malformed form or query
            send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject api(String path, Map<String, String> p) {
        synchronized (store) {
            try {
                switch (path) {
                    case "/api/client/login": return login(p);
                    case "/api/client/myinfo": return myInfo(p);
                    case "/api/client/activate": return activate(p);
                    case "/api/client/token/refresh": return tokenRefresh(p);
                    case "/api/client/token/renew": return tokenRenew(p);
                    case "/api/client/sms/send": return smsSend(p);
                    case "/api/client/register": return register(p);
                    case "/api/client/reset_password": return resetPassword(p);
                    case "/api/client/tourist/login": return touristLogin(p);
                    case "/api/client/tourist/bind": return touristBind(p);
                    case "/api/client/user/destroy": return userDestroy(p);
                    case "/api/client/user/revert": return userRevert(p);
                    case "/api/client/user/bind_info": return bindInfo(p);
                    case "/api/client/user/sms_code": return userSmsCode(p);
                    case "/api/client/user/bind_phone": return bindPhone(p);
                    case "/api/client/user/change_password": return changePassword(p);
                    case "/api/client/config": return config(p);
                    case "/api/client/pay_config": return payConfig(p);
                    case "/api/client/notice": return notice(p);
                    case "/api/client/country": return country(p);
                    case "/api/client/switch": return switchInfo(p);
                    case "/api/client/zone": return zone(p);
                    case "/api/client/role": return role(p);
                    case "/api/client/order/mycard": return orderMyCard(p);
                    case "/api/client/order/mycard/notify": return notifyMyCard(p);
                    case "/api/collect/report": return collect(p, store.collectEvents);
                    case "/api/collect/track": return collect(p, store.trackEvents);
                    default: return null;
                }
            } catch (Refusal r) {
                return r.toJson();
            }
        }
    }

    // ---- account and session

    /** account is a phone or a nickname; a password login never reaches a tourist. */
    private JSONObject login(Map<String, String> p) throws Refusal {
        String name = p(p, "account");
        Account account = name.isEmpty() ? null : store.byTel(name);
        if (account == null && !name.isEmpty()) {
            account = store.byNickname(name);
        }
        if (account == null || account.isTourist()) {
            throw new Refusal(E_USER_IS_NOT_EXISTS, "帳號不存在");
        }
        if (account.password == null || !account.password.equals(p(p, "password"))) {
            throw new Refusal(E_PASSWORD_ERROR, "密碼錯誤");
        }
        Store.checkNotInCoolOff(account);
        return session(account, needsActivation(account) ? E_GAME_NOT_ACTIVEABLE : 0);
    }

    /**
     * login_type 0: the session of access_key. 1 Google (uid, google_code), 2 Facebook (uid, access_key =
     * the Facebook token), 4 Apple (apple_code): the third-party user, created on first sight, with a new
     * session; but when access_key is one of our session tokens it is that user's auto-login.
     */
    private JSONObject myInfo(Map<String, String> p) throws Refusal {
        String uid = p(p, "uid");
        String token = p(p, "access_key");
        int type = number(p(p, "login_type"), 0);
        if (type == 0) {
            Account account = store.sessionUser(token);
            if (!uid.isEmpty() && !uid.equals(account.uid)) {
                throw new Refusal(E_ACCOUNT_IS_NOT_LOGIN, "登入已失效，請重新登入");
            }
            return info(account, token, p(p, "third_token"));
        }
        String provider = type == 1 ? "google" : type == 2 ? "facebook" : type == 4 ? "apple" : null;
        if (provider == null) {
            throw new Refusal(E_REQUEST_ERROR, "不支援的登入方式");
        }
        if (token.startsWith(Store.TOKEN_PREFIX)) {
            Account account;
            try {
                account = store.sessionUser(token);
            } catch (Refusal r) {
                if (r.code != E_ACCOUNT_IS_NOT_LOGIN) {
                    throw r;
                }
                throw new Refusal(E_CODE_TOKEN_ERROR, "第三方登入已失效，請重新登入");
            }
            if (!account.thirdParty.containsKey(provider) || (!uid.isEmpty() && !uid.equals(account.uid))) {
                throw new Refusal(E_CODE_TOKEN_ERROR, "第三方登入已失效，請重新登入");
            }
            return info(account, token, p(p, "third_token"));
        }
        String id = type == 4 ? p(p, "apple_code") : uid;
        String proof = type == 1 ? p(p, "google_code") : type == 2 ? token : p(p, "apple_code");
        if (id.isEmpty() || proof.isEmpty()) {
            throw new Refusal(E_CODE_TOKEN_ERROR, "第三方登入憑證無效");
        }
        Account account = store.byThirdParty(provider, id);
        if (account == null) {
            account = store.newAccount();
            account.thirdParty.put(provider, id);
        }
        Store.checkNotInCoolOff(account);
        return info(account, store.newSession(account.uid, tokenLifeMillis), proof);
    }

    private JSONObject activate(Map<String, String> p) throws Refusal {
        Account account = store.sessionUser(p(p, "access_key"));
        if (!needsActivation(account)) {
            throw new Refusal(E_ACTIVATION_UNNECESSARY, "帳號不需要啟用");
        }
        store.useActivationCode(p(p, "active_code"));
        account.activated = true;
        return ok();
    }

    /** A new token for the session's user; the old one is retired. */
    private JSONObject tokenRefresh(Map<String, String> p) throws Refusal {
        String token = p(p, "access_key");
        Account account = store.sessionUser(token);
        store.retire(token);
        String fresh = store.newSession(account.uid, tokenLifeMillis);
        return json("code", 0, "message", "ok", "access_key", fresh, "expires", store.expiresAt(fresh));
    }

    private JSONObject tokenRenew(Map<String, String> p) throws Refusal {
        String token = p(p, "access_key");
        Account account = store.sessionUser(token);
        store.retire(token);
        return session(account, needsActivation(account) ? E_GAME_NOT_ACTIVEABLE : 0);
    }

    // ---- phone registration and password reset

    /** reset_pwd "" (register): the phone must be free; "1" (reset): it must have an account. */
    private JSONObject smsSend(Map<String, String> p) throws Refusal {
        String tel = tel(p);
        store.country(p(p, "country_id"));
        if (captchaRequired) {
            store.useCaptcha(p(p, "udid"), p(p, "captcha"));
        }
        Account account = store.byTel(tel);
        if ("1".equals(p(p, "reset_pwd"))) {
            if (account == null) {
                throw new Refusal(E_USER_IS_NOT_EXISTS, "此手機號碼尚未註冊");
            }
        } else if (account != null) {
            throw new Refusal(E_TEL_EXIST, "此手機號碼已註冊");
        }
        store.sendSms(tel);
        return ok();
    }

    private void captcha(HttpExchange exchange, Map<String, String> p) throws IOException {
        String udid = p(p, "udid");
        if (udid.isEmpty()) {
            sendJson(exchange, json("code", E_REQUEST_ERROR, "message", "缺少裝置識別碼"));
            return;
        }
        String text;
        synchronized (store) {
            text = store.newCaptcha(udid);
        }
        send(exchange, 200, "image/png", Png.captcha(text, random));
    }

    private JSONObject register(Map<String, String> p) throws Refusal {
        String tel = tel(p);
        Country country = store.country(p(p, "country_id"));
        if (store.byTel(tel) != null) {
            throw new Refusal(E_TEL_EXIST, "此手機號碼已註冊");
        }
        String nickname = p(p, "nickname");
        checkNickname(nickname, null);
        String password = p(p, "password");
        checkPassword(password);
        store.useSms(tel, p(p, "sms_code"));
        Account account = store.newAccount();
        account.tel = tel;
        account.countryId = country.id;
        account.nickname = nickname.isEmpty() ? null : nickname;
        account.password = password;
        return json("code", 0, "message", "ok", "uid", account.uid);
    }

    private JSONObject resetPassword(Map<String, String> p) throws Refusal {
        String tel = tel(p);
        store.country(p(p, "country_id"));
        Account account = store.byTel(tel);
        if (account == null) {
            throw new Refusal(E_USER_IS_NOT_EXISTS, "此手機號碼尚未註冊");
        }
        String password = p(p, "password");
        checkPassword(password);
        store.useSms(tel, p(p, "sms_code"));
        account.password = password;
        return ok();
    }

    // ---- tourist

    /** The device (common parameter udid) is the tourist, created on its first login. */
    private JSONObject touristLogin(Map<String, String> p) throws Refusal {
        String udid = p(p, "udid");
        if (udid.isEmpty()) {
            throw new Refusal(E_REQUEST_ERROR, "缺少裝置識別碼");
        }
        if (captchaRequired) {
            store.useCaptcha(udid, p(p, "captcha"));
        }
        Account account = store.touristOf(udid);
        if (account == null) {
            account = store.newAccount();
            account.udid = udid;
        }
        Store.checkNotInCoolOff(account);
        return session(account, needsActivation(account) ? E_GAME_NOT_ACTIVEABLE : 0);
    }

    /** The tourist of access_key becomes an account with this phone and password (same uid). */
    private JSONObject touristBind(Map<String, String> p) throws Refusal {
        Account account = store.sessionUser(p(p, "access_key"));
        if (!account.isTourist()) {
            throw new Refusal(E_REQUEST_ERROR, "此帳號不是遊客帳號");
        }
        String tel = tel(p);
        Country country = store.country(p(p, "country_id"));
        if (store.byTel(tel) != null) {
            throw new Refusal(E_TEL_EXIST, "此手機號碼已註冊");
        }
        String password = p(p, "password");
        checkPassword(password);
        store.useSms(tel, p(p, "sms_code"));
        account.tel = tel;
        account.countryId = country.id;
        account.password = password;
        account.udid = null;
        return ok();
    }

    // ---- deletion and restore

    /** The account (or tourist) enters its cool-off: logins answer 500101 with the key that /user/revert takes. */
    private JSONObject userDestroy(Map<String, String> p) throws Refusal {
        Account account = store.sessionUser(p(p, "access_key"));
        account.revertKey = "rv_" + store.randomHex(12);
        return json("code", 0, "message", "ok", "request_id", store.randomHex(8),
                "data", json("voucher_no", "VN" + account.uid + System.currentTimeMillis()));
    }

    private JSONObject userRevert(Map<String, String> p) throws Refusal {
        String key = p(p, "access_key");
        Account account = key.isEmpty() ? null : store.byRevertKey(key);
        if (account == null) {
            throw new Refusal(E_ACCOUNT_IS_NOT_LOGIN, "無效的還原憑證");
        }
        account.revertKey = null;
        return json("code", 0, "message", "ok", "request_id", store.randomHex(8), "data", json("success", true));
    }

    // ---- user centre

    private JSONObject bindInfo(Map<String, String> p) throws Refusal {
        Account account = store.sessionUser(p(p, "access_key"));
        Country country = store.countryOf(account);
        String tel = account.tel;
        return json("code", 0, "message", "ok", "data", json(
                "tel", tel == null ? "" : tel,
                "country_code", tel == null || country == null ? "" : String.valueOf(country.dialCode),
                "country_id", tel == null ? 0 : account.countryId,
                "tel_display_name", tel == null ? "" : mask(tel),
                "tel_effective_state", tel == null ? 0 : 1,
                "empty_pwd", account.password == null || account.password.isEmpty(),
                "nickname", account.nickname == null ? "" : account.nickname));
    }

    /**
     * biz_type 1 (bind a phone) and 3 (change the bound phone): the phone must be free; 2 (change
     * password): it must be an account's phone. Sends a code to the phone and returns the ticket.
     */
    private JSONObject userSmsCode(Map<String, String> p) throws Refusal {
        String tel = tel(p);
        Country country = store.country(p(p, "country_id"));
        int biz = number(p(p, "biz_type"), -1);
        Account owner = store.byTel(tel);
        if (biz == 1 || biz == 3) {
            if (owner != null) {
                throw new Refusal(E_TEL_EXIST, "此手機號碼已被綁定");
            }
        } else if (biz == 2) {
            if (owner == null) {
                throw new Refusal(E_USER_IS_NOT_EXISTS, "此手機號碼未綁定帳號");
            }
        } else {
            throw new Refusal(E_REQUEST_ERROR, "不支援的驗證類型");
        }
        store.sendSms(tel);
        return json("code", 0, "message", "ok", "data", json("sms_ticket", store.newTicket(tel, country.id, biz)));
    }

    /** Binds the ticket's phone to the session's account; nickname and password are set when given. */
    private JSONObject bindPhone(Map<String, String> p) throws Refusal {
        Account account = store.sessionUser(p(p, "access_key"));
        Ticket ticket = store.ticket(p(p, "sms_ticket"));
        if (ticket.bizType != 1 && ticket.bizType != 3) {
            throw new Refusal(E_CAPTCHA_IS_NOT_MATCH, "簡訊驗證類型不符");
        }
        Account owner = store.byTel(ticket.tel);
        if (owner != null && owner != account) {
            throw new Refusal(E_TEL_EXIST, "此手機號碼已被綁定");
        }
        String nickname = p(p, "nickname");
        checkNickname(nickname, account);
        String password = p(p, "password");
        if (!password.isEmpty()) {
            checkPassword(password);
        }
        store.useSms(ticket.tel, p(p, "sms_code"));
        ticket.used = true;
        account.tel = ticket.tel;
        account.countryId = ticket.countryId;
        if (!nickname.isEmpty()) {
            account.nickname = nickname;
        }
        if (!password.isEmpty()) {
            account.password = password;
        }
        account.udid = null; // a tourist with a phone is an account
        return ok();
    }

    /** New password for the account whose bound phone got the ticket's code. */
    private JSONObject changePassword(Map<String, String> p) throws Refusal {
        Ticket ticket = store.ticket(p(p, "sms_ticket"));
        Account account = store.byTel(ticket.tel);
        if (account == null) {
            throw new Refusal(E_USER_IS_NOT_EXISTS, "此手機號碼未綁定帳號");
        }
        String password = p(p, "new_password");
        checkPassword(password);
        store.useSms(ticket.tel, p(p, "sms_code"));
        ticket.used = true;
        account.password = password;
        return ok();
    }

    // ---- configuration and information

    /** Every host list names this server. */
    private JSONObject config(Map<String, String> p) {
        String self = url();
        return json("code", 0, "message", "ok", "timestamp", System.currentTimeMillis(),
                "config_https", 0, "http_list", self, "https_list", self,
                "config_login_android_https", 0, "config_login_http", self, "config_login_https", self,
                "config_gameinfoc", self, "config_pay_android_https", 0, "config_pay_http", self, "config_pay_https", self,
                "config_enable_apple_login", configEnableAppleLogin, "config_pay_report", configPayReport,
                "config_tourist_register", configTouristRegister, "config_namepwd_register", configNamepwdRegister,
                "config_waterMark", 0, "config_dns", 0);
    }

    private JSONObject payConfig(Map<String, String> p) {
        String self = url();
        return json("code", 0, "message", "ok", "timestamp", System.currentTimeMillis(),
                "config_pay_android_https", 0, "config_pay_http", self, "config_pay_https", self);
    }

    private JSONObject notice(Map<String, String> p) {
        long now = System.currentTimeMillis();
        return json("code", 0, "message", "ok", "has_notice", hasNotice, "title", noticeTitle, "type", noticeType,
                "content", noticeContent, "image_url", url() + "/static/notice.png", "open_login", openLogin,
                "start_time", now - DAY, "end_time", now + DAY);
    }

    private JSONObject country(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (Country country : store.countries) {
            list.put(json("id", country.id, "cname", country.cname, "country_id", country.dialCode));
        }
        return json("code", 0, "message", "ok", "countryList", json("list", list));
    }

    private JSONObject switchInfo(Map<String, String> p) {
        return json("code", 0, "message", "ok", "find_password_state", findPasswordState,
                "find_password_url", findPasswordUrl, "user_agreement_state", userAgreementState);
    }

    private JSONObject zone(Map<String, String> p) throws Refusal {
        Account account = ownSession(p);
        store.zoneReports.add(record("uid", account.uid, "zone_id", p(p, "zone_id"), "zone_name", p(p, "zone_name"),
                "role_id", p(p, "role_id"), "role_name", p(p, "role_name")));
        return ok();
    }

    private JSONObject role(Map<String, String> p) throws Refusal {
        Account account = ownSession(p);
        store.roleReports.add(record("uid", account.uid, "role_id", p(p, "role_id"), "role_name", p(p, "role_name")));
        return ok();
    }

    // ---- MyCard

    /** The session's user orders for itself (uid); a tourist's order is refused while tourist recharge is closed. */
    private JSONObject orderMyCard(Map<String, String> p) throws Refusal {
        Account account = store.sessionUser(p(p, "access_key"));
        if (!account.uid.equals(p(p, "uid"))) {
            throw new Refusal(E_ACCESS_DENIED, "訂單帳號與登入帳號不符");
        }
        if (account.isTourist() && touristRechargeClosed) {
            throw new Refusal(E_TOURIST_RECHARGE_CLOSED, "遊客帳號暫停儲值，請先綁定帳號");
        }
        String fee = p(p, "total_fee");
        if (number(fee, 0) <= 0 || p(p, "out_trade_no").isEmpty()) {
            throw new Refusal(E_REQUEST_ERROR, "訂單參數錯誤");
        }
        Order order = store.newOrder(account.uid, fee, p(p, "out_trade_no"));
        return json("code", 0, "message", "ok", "order_no", order.orderNo, "auth_code", order.authCode);
    }

    /** status 1 when the trade is paid (the order is then notified), 0 while it is not. */
    private JSONObject notifyMyCard(Map<String, String> p) throws Refusal {
        Order order = store.orderByTrade(p(p, "fac_trade_seq"));
        if (order == null) {
            throw new Refusal(E_DOCUMENT_IS_NOT_EXISTS, "查無此交易");
        }
        if (!order.uid.equals(p(p, "uid"))) {
            throw new Refusal(E_ACCESS_DENIED, "交易帳號不符");
        }
        if (order.paid) {
            order.notified = true;
        }
        return json("code", 0, "message", "ok", "status", order.paid ? 1 : 0, "order_no", order.orderNo);
    }

    /** Stands in for MyCard's web payment: a page whose return link carries the result. */
    private void payPage(HttpExchange exchange, Map<String, String> p) throws IOException {
        Order order;
        boolean paid;
        synchronized (store) {
            order = store.orderByAuthCode(p(p, "auth_code"));
            paid = order != null && order.paid;
        }
        if (order == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body>查無此訂單</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject result = json("returnCode", "1", "payResult", paid ? "3" : "0", "facTradeSeq", order.facTradeSeq,
                "returnMsg", paid ? "paid" : "unpaid");
        String link = "paymentsdk://result?result=" + URLEncoder.encode(result.toString(), "UTF-8").replace("+", "%20");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MyCard</title></head><body>"
                + "<p>訂單 " + order.orderNo + "，金額 " + order.totalFee + "</p>"
                + "<p>" + (paid ? "已付款" : "尚未付款") + "</p>"
                + "<a id=\"return\" href=\"" + link + "\">返回遊戲</a></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- collect

    private JSONObject collect(Map<String, String> p, List<JSONObject> events) throws Refusal {
        try {
            events.add(new JSONObject(p(p, "data")));
        } catch (JSONException e) {
            throw new Refusal(E_REQUEST_ERROR, "data 不是 JSON");
        }
        return ok();
    }

    // ---- checks and replies

    private boolean needsActivation(Account account) {
        return activationRequired && !account.activated;
    }

    /** A new session for the account: uid, access_key, expires (epoch ms), with this code (0 or 500001). */
    private JSONObject session(Account account, int code) {
        String token = store.newSession(account.uid, tokenLifeMillis);
        return json("code", code, "message", code == 0 ? "ok" : "帳號尚未啟用", "uid", account.uid,
                "access_key", token, "expires", store.expiresAt(token));
    }

    private JSONObject info(Account account, String token, String refreshToken) {
        String uname = account.nickname != null ? account.nickname
                : account.isTourist() ? "遊客" + account.uid
                : account.tel != null ? mask(account.tel) : "玩家" + account.uid;
        String face = url() + "/static/face.png";
        return json("code", 0, "message", "ok", "uid", account.uid, "uname", uname, "face", face, "s_face", face,
                "access_key", token, "refresh_token", refreshToken, "is_bind", needsActivation(account) ? 0 : 1);
    }

    /** The session of access_key, which must belong to uid. */
    private Account ownSession(Map<String, String> p) throws Refusal {
        Account account = store.sessionUser(p(p, "access_key"));
        if (!account.uid.equals(p(p, "uid"))) {
            throw new Refusal(E_ACCOUNT_IS_NOT_LOGIN, "登入已失效，請重新登入");
        }
        return account;
    }

    private static String tel(Map<String, String> p) throws Refusal {
        String tel = p(p, "tel");
        if (!tel.matches("[0-9]{6,15}")) {
            throw new Refusal(E_TEL_INVALID, "手機號碼格式錯誤");
        }
        return tel;
    }

    private static void checkPassword(String password) throws Refusal {
        if (password.length() < 6) {
            throw new Refusal(E_PASSWORD_TOO_SHORT, "密碼至少 6 個字元");
        }
    }

    /** A nickname (when given) must not be anyone else's. */
    private void checkNickname(String nickname, Account self) throws Refusal {
        Account owner = nickname.isEmpty() ? null : store.byNickname(nickname);
        if (owner != null && owner != self) {
            throw new Refusal(ObraTixExceptionCode.E_NICKNAME_EXIST, "暱稱已存在");
        }
    }

    private static String mask(String tel) {
        return tel.length() < 7 ? tel : tel.substring(0, 3) + "****" + tel.substring(tel.length() - 3);
    }

    private static JSONObject ok() {
        return json("code", 0, "message", "ok");
    }

    static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> record(String... pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }

    private static String p(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * sign = lower-case hex MD5 of the other parameters' values, sorted by name, without item_name and
     * item_desc (any case), joined with no separator, followed by the app key.
     */
    private boolean signed(Map<String, String> p) {
        String given = p.get("sign");
        if (given == null) {
            return false;
        }
        List<String> names = new ArrayList<String>(p.keySet());
        names.remove("sign");
        Collections.sort(names);
        StringBuilder content = new StringBuilder();
        for (String name : names) {
            if (!name.equalsIgnoreCase("item_name") && !name.equalsIgnoreCase("item_desc")) {
                content.append(p.get(name));
            }
        }
        return md5(content + appKey).equals(given);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query, then form body; a repeated name keeps its last value. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        decodeInto(params, exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            decodeInto(params, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void decodeInto(Map<String, String> params, String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
