/*
 * Builds one JSON record per reported event and queues it for posting through CollectApiTask. Each
 * public method names an event and supplies alternating key/value pairs. report() writes the fixed
 * identity fields captured at construction, then adds the pairs, then hands the object over. A
 * reporter built before CoreModel changes keeps the values it had when it was built.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.model.CoreModel;
import com.obratix.android.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what happened in a flow (login, register, pay, MyCard, user centre, checks) to the
 * data-collection hosts. Every report carries the game, server, user and platform it belongs to;
 * the short constructors take them from CoreModel.
 */
public class CollectApi {
    /**
     * Every event goes to this one path; the event name travels inside the record under "event".
     */
    private static final String PATH_REPORT = "/api/collect/report";

    private final String serverId;
    private final String merchantId;
    private final String appId;
    private final String uid;
    private final String type;
    private final String appVer;
    private final String channel;
    private final String platform;

    public CollectApi(Context context) {
        this(context, "");
    }

    /**
     * Copies CoreModel's static fields once, at construction; later changes to CoreModel are not
     * seen by this instance.
     */
    public CollectApi(Context context, String uid) {
        this(context, CoreModel.serverId, CoreModel.merchantId, CoreModel.appId, uid, CoreModel.type,
                CoreModel.app_ver, CoreModel.channel, CoreModel.platform);
    }

    public CollectApi(Context context, String serverId, String merchantId, String appId, String uid, String type,
                      String appVer, String channel, String platform) {
        this.serverId = serverId;
        this.merchantId = merchantId;
        this.appId = appId;
        this.uid = uid;
        this.type = type;
        this.appVer = appVer;
        this.channel = channel;
        this.platform = platform;
    }

    /**
     * extra is sent as an empty string rather than left out.
     */
    public void login(int status, String name, int platform, int code) {
        login(status, name, platform, code, "");
    }

    /**
     * status 0 is success, 1 failure; extra is the expiry trail of an auto-login.
     */
    public void login(int status, String name, int platform, int code, String extra) {
        // The login's own platform goes under "login_platform" because put() replaces an existing
        // key, and "platform" already holds the reporter's platform.
        report("login", "status", status, "name", name, "login_platform", platform, "code", code, "extra", extra);
    }

    public void reg(int status, String name, int code) {
        report("reg", "status", status, "name", name, "code", code);
    }

    public void pay(int status, String totalFee, String username, String role, String gameMoney, String outTradeNo,
                    String bsTradeNo, String rechargeOrderNo, String subject, int originResultCode,
                    String originResultMessage, int sdkResultCode, String sdkResultMessage) {
        report("pay", "status", status, "total_fee", totalFee, "username", username, "role", role,
                "game_money", gameMoney, "out_trade_no", outTradeNo, "bs_trade_no", bsTradeNo,
                "recharge_order_no", rechargeOrderNo, "subject", subject, "origin_code", originResultCode,
                "origin_message", originResultMessage, "sdk_code", sdkResultCode, "sdk_message", sdkResultMessage);
    }

    /**
     * A check of a value against the one expected, such as an expiry or a token flag.
     */
    public void check(String status, String actual, String expected, String scene, String tag) {
        report("check", "status", status, "actual", actual, "expected", expected, "scene", scene, "tag", tag);
    }

    public void mycardVerify(String orderNo, String facTradeSeq, int code, String msg, int state, String message) {
        report("mycard_verify", "order_no", orderNo, "fac_trade_seq", facTradeSeq, "code", code, "msg", msg,
                "state", state, "message", message);
    }

    public void mycardPay(String orderNo, String facTradeSeq, int code, String msg, int returnCode,
                          String returnMsg, String channel) {
        // The channel parameter shadows the field, so "pay_channel" carries the argument, not the
        // reporter's channel.
        report("mycard_pay", "order_no", orderNo, "fac_trade_seq", facTradeSeq, "code", code, "msg", msg,
                "return_code", returnCode, "return_msg", returnMsg, "pay_channel", channel);
    }

    public void userInforModuleTracrDate(String event, int code, String message) {
        userInforModuleTracrDate(event, code, message, "");
    }

    public void userInforModuleTracrDate(String event, int code, String message, String scene) {
        report("user_infor", "name", event, "code", code, "message", message, "scene", scene);
    }

    public void trackEvent(String eventName, Map<String, Object> eventValues) {
        // A null map is passed through as null, which org.json's put() treats as removing
        // "values", so the record has no values key at all; otherwise the map's entries become a
        // nested object.
        report("track", "name", eventName, "values", eventValues == null ? null : new JSONObject(eventValues));
    }

    /**
     * pairs must alternate String key and value, with an even count: an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException, and neither
     * is caught here.
     */
    private void report(String event, Object... pairs) {
        try {
            JSONObject data = new JSONObject();
            data.put("event", event);
            data.put("server_id", serverId);
            data.put("merchant_id", merchantId);
            data.put("game_id", appId);
            data.put("uid", uid);
            data.put("type", type);
            data.put("app_ver", appVer);
            data.put("channel_id", channel);
            data.put("platform", platform);
            // Pairs go in after the base fields, so a pair using a base key would replace it; for
            // example, login(0, "a", 2, 0) passes ten entries, read at i = 0, 2, 4, 6, 8.
            for (int i = 0; i < pairs.length; i += 2) {
                data.put((String) pairs[i], pairs[i + 1]);
            }
            CollectApiTask.report(PATH_REPORT, data);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
