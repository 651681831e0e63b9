// Stand-in for the SDK's server (tests and the example): its in-memory state. Accounts (tourists
// and third-party users included), sessions, SMS codes and tickets, image captchas, activation
// codes, countries, MyCard orders and the reported events. Not thread-safe by itself: the server
// holds the Store's lock around every request and every test-side call.
package com.obratix.server;

import static com.obratix.android.api.ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN;
import static com.obratix.android.api.ObraTixExceptionCode.E_CAPTCHA_IS_NOT_MATCH;
import static com.obratix.android.api.ObraTixExceptionCode.E_INVALD_ACTIVATION;
import static com.obratix.android.api.ObraTixExceptionCode.E_TEL_INVALID;
import static com.obratix.android.api.ObraTixExceptionCode.E_USED_ACTIVATION;

import com.obratix.android.api.ObraTixExceptionCode;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    static final String TOKEN_PREFIX = "tk_";
    static final long SMS_LIFE_MILLIS = 5 * 60 * 1000L;
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /**
     * A player account. A tourist is one too, tied to its device (udid) until a phone is bound. Tests
     * read the fields; only the server changes them.
     */
    public static final class Account {
        public final String uid;
        public volatile String tel;          // null while no phone is bound
        public volatile int countryId;       // list id of the phone's country, 0 without a phone
        public volatile String nickname;     // null when none was set
        public volatile String password;     // null when none was set (tourists, third-party users)
        public volatile String udid;         // the tourist's device; null for other accounts
        public volatile boolean activated;   // matters only while the server requires activation
        public volatile String revertKey;    // set while the account is in its deletion cool-off
        /** Third-party identities: provider ("google", "facebook", "apple") to the provider's id. */
        public final Map<String, String> thirdParty = new ConcurrentHashMap<String, String>();

        Account(String uid) {
            this.uid = uid;
        }

        public boolean isTourist() {
            return udid != null;
        }

        public boolean inCoolOff() {
            return revertKey != null;
        }
    }

    /** A MyCard order; paid only through the test's markPaid, notified once the SDK reported it paid. */
    public static final class Order {
        public final String orderNo;
        public final String authCode;
        public final String facTradeSeq;
        public final String uid;
        public final String totalFee;
        public final String outTradeNo;
        public volatile boolean paid;
        public volatile boolean notified;

        Order(String orderNo, String authCode, String facTradeSeq, String uid, String totalFee, String outTradeNo) {
            this.orderNo = orderNo;
            this.authCode = authCode;
            this.facTradeSeq = facTradeSeq;
            this.uid = uid;
            this.totalFee = totalFee;
            this.outTradeNo = outTradeNo;
        }
    }

    static final class Country {
        final int id;
        final String cname;
        final int dialCode;

        Country(int id, String cname, int dialCode) {
            this.id = id;
            this.cname = cname;
            this.dialCode = dialCode;
        }
    }

    static final class Ticket {
        final String tel;
        final int countryId;
        final int bizType;
        final long issuedAt = System.currentTimeMillis();
        boolean used;

        Ticket(String tel, int countryId, int bizType) {
            this.tel = tel;
            this.countryId = countryId;
            this.bizType = bizType;
        }
    }

    private static final class Session {
        final String uid;
        final long expiresAt;

        Session(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private static final class SmsCode {
        final String code;
        final long sentAt = System.currentTimeMillis();
        boolean used;

        SmsCode(String code) {
            this.code = code;
        }
    }

    final List<Country> countries = new ArrayList<Country>();
    final List<Order> orders = new ArrayList<Order>();
    final List<JSONObject> collectEvents = new ArrayList<JSONObject>();
    final List<JSONObject> trackEvents = new ArrayList<JSONObject>();
    final List<Map<String, String>> zoneReports = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> roleReports = new ArrayList<Map<String, String>>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    private final Map<String, Ticket> tickets = new HashMap<String, Ticket>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, Boolean> activationCodes = new HashMap<String, Boolean>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    Store() {
        countries.add(new Country(1, "台灣", 886));
        countries.add(new Country(2, "香港", 852));
        countries.add(new Country(3, "澳門", 853));
    }

    // ---- accounts

    Account newAccount() {
        Account account = new Account(String.valueOf(nextUid++));
        accounts.put(account.uid, account);
        return account;
    }

    Account byUid(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    Account byTel(String tel) {
        for (Account account : accounts.values()) {
            if (tel.equals(account.tel)) {
                return account;
            }
        }
        return null;
    }

    Account byNickname(String nickname) {
        for (Account account : accounts.values()) {
            if (nickname.equals(account.nickname)) {
                return account;
            }
        }
        return null;
    }

    Account touristOf(String udid) {
        for (Account account : accounts.values()) {
            if (udid.equals(account.udid)) {
                return account;
            }
        }
        return null;
    }

    Account byThirdParty(String provider, String id) {
        for (Account account : accounts.values()) {
            if (id.equals(account.thirdParty.get(provider))) {
                return account;
            }
        }
        return null;
    }

    Account byRevertKey(String key) {
        for (Account account : accounts.values()) {
            if (key.equals(account.revertKey)) {
                return account;
            }
        }
        return null;
    }

    /** Refuses an account in its deletion cool-off, handing out the key that /user/revert takes. */
    static void checkNotInCoolOff(Account account) throws Refusal {
        String key = account.revertKey;
        if (key != null) {
            throw new Refusal(ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD, "帳號正在註銷冷靜期")
                    .with("access_key", key).with("uid", account.uid);
        }
    }

    Country country(String countryId) throws Refusal {
        for (Country country : countries) {
            if (String.valueOf(country.id).equals(countryId)) {
                return country;
            }
        }
        throw new Refusal(E_TEL_INVALID, "不支援的國家或地區");
    }

    Country countryOf(Account account) {
        for (Country country : countries) {
            if (country.id == account.countryId) {
                return country;
            }
        }
        return null;
    }

    // ---- sessions

    /** Starts a session; returns its token. */
    String newSession(String uid, long lifeMillis) {
        String token = TOKEN_PREFIX + randomHex(16);
        sessions.put(token, new Session(uid, System.currentTimeMillis() + lifeMillis));
        return token;
    }

    long expiresAt(String token) {
        return sessions.get(token).expiresAt;
    }

    /** The live session's account: -101 for an unknown, retired or expired token, 500101 in cool-off. */
    Account sessionUser(String token) throws Refusal {
        Session session = token == null ? null : sessions.get(token);
        if (session != null && session.expiresAt <= System.currentTimeMillis()) {
            sessions.remove(token);
            session = null;
        }
        Account account = session == null ? null : accounts.get(session.uid);
        if (account == null) {
            throw new Refusal(E_ACCOUNT_IS_NOT_LOGIN, "登入已失效，請重新登入");
        }
        checkNotInCoolOff(account);
        return account;
    }

    String liveSessionUid(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session == null || session.expiresAt <= System.currentTimeMillis() ? null : session.uid;
    }

    void retire(String token) {
        sessions.remove(token);
    }

    void retireAll(String uid) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().uid.equals(uid)) {
                it.remove();
            }
        }
    }

    // ---- SMS codes, tickets, captchas, activation codes

    /** "Sends" a fresh code to the phone; an earlier code of that phone goes stale. */
    String sendSms(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, new SmsCode(code));
        return code;
    }

    String lastSmsCode(String tel) {
        SmsCode sms = smsCodes.get(tel);
        return sms == null ? null : sms.code;
    }

    /** Uses up the phone's code: -105 when it is not the last one sent, is used or is older than 5 minutes. */
    void useSms(String tel, String code) throws Refusal {
        SmsCode sms = smsCodes.get(tel);
        if (sms == null || sms.used || !sms.code.equals(code)
                || System.currentTimeMillis() - sms.sentAt > SMS_LIFE_MILLIS) {
            throw new Refusal(E_CAPTCHA_IS_NOT_MATCH, "簡訊驗證碼錯誤或已失效");
        }
        sms.used = true;
    }

    String newTicket(String tel, int countryId, int bizType) {
        String id = "st_" + randomHex(12);
        tickets.put(id, new Ticket(tel, countryId, bizType));
        return id;
    }

    /** An unused ticket younger than 5 minutes, or -105. */
    Ticket ticket(String id) throws Refusal {
        Ticket ticket = id == null ? null : tickets.get(id);
        if (ticket == null || ticket.used || System.currentTimeMillis() - ticket.issuedAt > SMS_LIFE_MILLIS) {
            throw new Refusal(E_CAPTCHA_IS_NOT_MATCH, "簡訊驗證已失效，請重新取得驗證碼");
        }
        return ticket;
    }

    String newCaptcha(String udid) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        captchas.put(udid, text.toString());
        return text.toString();
    }

    String captcha(String udid) {
        return captchas.get(udid);
    }

    /** Uses up the captcha last drawn for the device (any letter case): -105 when none or another. */
    void useCaptcha(String udid, String answer) throws Refusal {
        String expected = captchas.get(udid);
        if (expected == null || answer == null || !expected.equalsIgnoreCase(answer.trim())) {
            throw new Refusal(E_CAPTCHA_IS_NOT_MATCH, "請輸入圖形驗證碼");
        }
        captchas.remove(udid);
    }

    void addActivationCode(String code) {
        activationCodes.put(code, Boolean.FALSE);
    }

    void useActivationCode(String code) throws Refusal {
        Boolean used = activationCodes.get(code);
        if (used == null) {
            throw new Refusal(E_INVALD_ACTIVATION, "啟用碼無效");
        }
        if (used) {
            throw new Refusal(E_USED_ACTIVATION, "啟用碼已被使用");
        }
        activationCodes.put(code, Boolean.TRUE);
    }

    // ---- orders

    Order newOrder(String uid, String totalFee, String outTradeNo) {
        int n = nextOrder++;
        Order order = new Order(String.format("OT%08d", n), "ac_" + randomHex(12), String.format("MC%08d", n),
                uid, totalFee, outTradeNo);
        orders.add(order);
        return order;
    }

    Order orderByAuthCode(String authCode) {
        for (Order order : orders) {
            if (order.authCode.equals(authCode)) {
                return order;
            }
        }
        return null;
    }

    Order orderByTrade(String facTradeSeq) {
        for (Order order : orders) {
            if (order.facTradeSeq.equals(facTradeSeq)) {
                return order;
            }
        }
        return null;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}
