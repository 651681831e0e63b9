/*
 * Maps each server operation to an HTTP path and a flat list of name/value pairs, sends it through
 * ApiClient, and hands the body to an ObraTixAuth parser that builds the result or throws
 * ObraTixExceptionCode. There are two senders: post lets IOException through to callers that
 * declare it, and call wraps it. Login and tourist login make a second request for the session's
 * info and merge it into the first result. The config calls store their JSON in BSAuthApiConifg's
 * shared instance and then mark it complete.
 */
package com.obratix.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server calls. Each is a form POST (GET for images) through ApiClient to the hosts of
 * its type: "login" for account, token, SMS and bind calls, "pay" for orders, "base" for notice,
 * country, switch, captcha, zone and role, "base_config" and "pay_config" for the configs. Replies
 * are read by the ObraTixAuth parsers. Methods that declare only ObraTixExceptionCode report a
 * transport failure as one.
 */
public class BSGameSdkAuthApi implements IBSGameSdkAuthApi {
    /**
     * Each path is appended to whichever host ApiClient picks for the call's type, so the same
     * path is tried on every host of that type in turn.
     */
    static final String PATH_LOGIN = "/api/client/login";
    static final String PATH_MY_INFO = "/api/client/myinfo";
    static final String PATH_ACTIVATE = "/api/client/activate";
    static final String PATH_BIND_SESSION = "/api/client/bind_session";
    static final String PATH_TOKEN_REFRESH = "/api/client/token/refresh";
    static final String PATH_TOKEN_RENEW = "/api/client/token/renew";
    static final String PATH_SMS_SEND = "/api/client/sms/send";
    static final String PATH_REGISTER = "/api/client/register";
    static final String PATH_RESET_PASSWORD = "/api/client/reset_password";
    static final String PATH_TOURIST_LOGIN = "/api/client/tourist/login";
    static final String PATH_TOURIST_BIND = "/api/client/tourist/bind";
    static final String PATH_USER_DESTROY = "/api/client/user/destroy";
    static final String PATH_USER_REVERT = "/api/client/user/revert";
    static final String PATH_BIND_INFO = "/api/client/user/bind_info";
    static final String PATH_USER_SMS_CODE = "/api/client/user/sms_code";
    static final String PATH_BIND_PHONE = "/api/client/user/bind_phone";
    static final String PATH_CHANGE_PASSWORD = "/api/client/user/change_password";
    static final String PATH_SAFE_VERIFY = "/api/client/user/safe_verify";
    static final String PATH_CHANGE_PWD_VERIFY = "/api/client/user/change_pwd_verify";
    static final String PATH_GOOGLE_VERIFY = "/api/client/user/google_verify";
    static final String PATH_CONFIG = "/api/client/config";
    static final String PATH_PAY_CONFIG = "/api/client/pay_config";
    static final String PATH_NOTICE = "/api/client/notice";
    static final String PATH_CAPTCHA = "/api/client/captcha";
    static final String PATH_COUNTRY = "/api/client/country";
    static final String PATH_SWITCH = "/api/client/switch";
    static final String PATH_LOG_ACTIVATE = "/api/client/log_activate";
    static final String PATH_ZONE = "/api/client/zone";
    static final String PATH_ROLE = "/api/client/role";
    static final String PATH_CREATE_ROLE = "/api/client/role/create";
    static final String PATH_ORDER = "/api/client/order";
    static final String PATH_ORDER_FOREIGN = "/api/client/order/foreign";
    static final String PATH_ORDER_MYCARD = "/api/client/order/mycard";
    static final String PATH_NOTIFY_MYCARD = "/api/client/order/mycard/notify";
    static final String PATH_GOOGLE_PAY_UPLOAD = "/api/client/order/google/upload";

    /**
     * These are host types for ApiClient; "base" matches none of its named cases and so uses
     * currentNetList, while the config calls pass "base_config" and "pay_config" literally.
     */
    private static final String LOGIN = "login";
    private static final String BASE = "base";
    private static final String PAY = "pay";

    @Override
    public ObraTixAuth callActivate(Context context, String accessKey, String activeCode) throws ObraTixExceptionCode {
        ObraTixAuth auth = new ObraTixAuth();
        // Activation uses the login hosts; a transport failure reaches the caller as
        // ObraTixExceptionCode through call.
        auth.parseActivateResponse(call(LOGIN, PATH_ACTIVATE, "access_key", accessKey, "active_code", activeCode));
        return auth;
    }

    @Override
    public ObraTixAuth callBindSession(Context context, String accessKey, String topJump, String token, int bindType) throws ObraTixExceptionCode {
        ObraTixAuth auth = new ObraTixAuth();
        // The reply is read by the myinfo parser, so the returned auth holds the same fields a
        // myinfo call fills; bindType is sent as decimal text.
        auth.parseMyInfoResponse(call(LOGIN, PATH_BIND_SESSION, "access_key", accessKey, "top_jump", topJump,
                "token", token, "bind_type", String.valueOf(bindType)));
        return auth;
    }

    @Override
    public void callCreateRole(Context context, String accessKey, String dataInfo) throws ObraTixExceptionCode, HttpException, IOException {
        // parseVoidResponse only checks the reply; nothing is returned on success.
        ObraTixAuth.parseVoidResponse(post(BASE, PATH_CREATE_ROLE, "access_key", accessKey, "data", dataInfo));
    }

    @Override
    public DestroyUserEntity callDestroyUser(Context context, String accessToken) throws ObraTixExceptionCode, HttpException, IOException {
        // The token argument is sent under the access_key name, as in the other user calls.
        return ObraTixAuth.parseGetDestroyUserResponse(context, post(LOGIN, PATH_USER_DESTROY, "access_key", accessToken));
    }

    @Override
    public Bitmap callGetBitMap4Url(Context context, String url) throws ObraTixExceptionCode {
        try {
            // A whole URL rather than a host-list path, so no host rotation applies; an empty or
            // undecodable body becomes E_RESPONSE_EMPTY in toBitmap.
            return toBitmap(ApiClient.get(url));
        } catch (IOException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    @Override
    public Bitmap callGetCaptcha(Context context) throws ObraTixExceptionCode {
        try {
            // Fetched by GET from the base hosts; the bytes must decode to an image.
            return toBitmap(ApiClient.get(BASE, PATH_CAPTCHA));
        } catch (IOException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    @Override
    public void callGetConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // The reply must be a JSON object that passes checkJSONResponse before anything is stored;
        // a rejected reply leaves the shared config unchanged and not marked complete.
        JSONObject json = checkedJson(post("base_config", PATH_CONFIG));
        // setConfig gets 0 here and 1 in callGetPayConfig. The time difference is read from the
        // same reply, and only after both is "config" marked complete.
        BSAuthApiConifg.sharedConfig().setConfig(json, context, 0);
        BSAuthApiConifg.sharedConfig().setDiffTime(json);
        BSAuthApiConifg.setCompleteConfig("config");
    }

    @Override
    public void callGetCountry(Context context) throws ObraTixExceptionCode {
        new ObraTixAuth().parseGetCountry(context, call(BASE, PATH_COUNTRY));
    }

    @Override
    public ObraTixAuth callGetMyInfo(Context context, String uid, String accessKey, String googleCode, String thirdToken,
                                     int loginType, String appleCode, int accountType, String thirdOpenid)
            throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = new ObraTixAuth();
        // loginType and accountType go as decimal text; empty strings are still posted as empty
        // fields, while a null thirdOpenid is left out of the form.
        auth.parseMyInfoResponse(post(LOGIN, PATH_MY_INFO, "uid", uid, "access_key", accessKey, "google_code", googleCode,
                "third_token", thirdToken, "login_type", String.valueOf(loginType), "apple_code", appleCode,
                "account_type", String.valueOf(accountType), "third_openid", thirdOpenid));
        return auth;
    }

    @Override
    public Notice callGetNotice(Context context) throws ObraTixExceptionCode {
        return ObraTixAuth.parseGetNoticeResponse(context, call(BASE, PATH_NOTICE));
    }

    @Override
    public void callGetPayConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // Unlike callGetConfig, no time difference is read from the pay config.
        JSONObject json = checkedJson(post("pay_config", PATH_PAY_CONFIG));
        BSAuthApiConifg.sharedConfig().setConfig(json, context, 1);
        BSAuthApiConifg.setCompleteConfig("payConfig");
    }

    @Override
    public String[] callGetSwitch(Context context) throws ObraTixExceptionCode {
        // The switch values come back as the parser's string array, in the order
        // parseSwitchResponse sets.
        return new ObraTixAuth().parseSwitchResponse(call(BASE, PATH_SWITCH));
    }

    @Override
    public void callLogActivate(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // Takes no fields of its own, so only the common parameters are sent with it.
        ObraTixAuth.parseVoidResponse(post(BASE, PATH_LOG_ACTIVATE));
    }

    /**
     * The stored user's uid and token go along with the account and password.
     */
    @Override
    public ObraTixAuth callLogin(Context context, String account, String password, String uid, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        // The five-argument form passes a null login type, which ApiClient drops, so no login_type
        // field is sent.
        return login(context, account, password, null, uid, accessKey);
    }

    @Override
    public ObraTixAuth callLogin(Context context, String account, String password, String loginType, String uid, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        return login(context, account, password, loginType, uid, accessKey);
    }

    /**
     * The login reply carries no name or avatar, so the new session's info is fetched and merged.
     */
    private ObraTixAuth login(Context context, String account, String password, String loginType, String uid, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = new ObraTixAuth();
        // parseLoginResponse must fill mMid and mAccessKey before the next line, since the info
        // call is made with them.
        auth.parseLoginResponse(post(LOGIN, PATH_LOGIN, "account", account, "password", password, "login_type", loginType,
                "uid", uid, "access_key", accessKey), context);
        // The info request uses the new session's mid as uid, with 0 and 2 for the login and
        // account types; if it fails, the whole login fails even though the login request itself
        // succeeded.
        auth.mergeMyInfo(callGetMyInfo(context, auth.mMid, auth.mAccessKey, "", "", 0, "", 2, null));
        return auth;
    }

    @Override
    public void callPhoneCaptcha(Context context, String tel, String countryId, String captcha, String resetPwd) throws ObraTixExceptionCode {
        // Callers such as TouristActivity send an empty captcha and reset flag, which are still
        // posted as empty fields.
        ObraTixAuth.parseVoidResponse(call(LOGIN, PATH_SMS_SEND, "tel", tel, "country_id", countryId, "captcha", captcha,
                "reset_pwd", resetPwd));
    }

    @Override
    public String callPhoneRegister(Context context, String tel, String countryId, String nickname, String smsCode, String password)
            throws ObraTixExceptionCode {
        // The register reply is turned into a string by its parser and returned as is.
        return new ObraTixAuth().parseRegisterResponse(context, call(LOGIN, PATH_REGISTER, "tel", tel, "country_id", countryId,
                "nickname", nickname, "sms_code", smsCode, "password", password));
    }

    @Override
    public ObraTixAuth callRefreshToken(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = new ObraTixAuth();
        // Refresh and renew both send only the current key but use different reply parsers.
        auth.parseRefreshTokenResponse(post(LOGIN, PATH_TOKEN_REFRESH, "access_key", accessKey), context);
        return auth;
    }

    @Override
    public ObraTixAuth callRenewToken(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = new ObraTixAuth();
        auth.parseRenewResponse(post(LOGIN, PATH_TOKEN_RENEW, "access_key", accessKey), context);
        return auth;
    }

    @Override
    public boolean callResetPwd(Context context, String tel, String countryId, String smsCode, String password) throws ObraTixExceptionCode {
        // parseBooleanResponse gives the reply's outcome; transport failures become
        // ObraTixExceptionCode through call.
        return ObraTixAuth.parseBooleanResponse(call(LOGIN, PATH_RESET_PASSWORD, "tel", tel, "country_id", countryId,
                "sms_code", smsCode, "password", password));
    }

    @Override
    public RevertUserEntity callRevertUser(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException {
        return ObraTixAuth.parseGetRevertUserResponse(context, post(LOGIN, PATH_USER_REVERT, "access_key", accessKey));
    }

    @Override
    public boolean callTouristBind(Context context, String tel, String countryId, String smsCode, String accessKey, String password)
            throws ObraTixExceptionCode {
        // The tourist's access token is sent as access_key, so the phone and password are tied to
        // that tourist account.
        return ObraTixAuth.parseBooleanResponse(call(LOGIN, PATH_TOURIST_BIND, "tel", tel, "country_id", countryId,
                "sms_code", smsCode, "access_key", accessKey, "password", password));
    }

    /**
     * The device (udid, a common parameter) is the tourist; like login, the name comes from the
     * session's info.
     */
    @Override
    public ObraTixAuth callTouristLogin(Context context, String captcha) throws ObraTixExceptionCode {
        try {
            ObraTixAuth auth = new ObraTixAuth();
            // Only the captcha is an explicit field; the device identity travels in the common
            // parameters.
            auth.parseTouristLoginResponse(post(LOGIN, PATH_TOURIST_LOGIN, "captcha", captcha), context);
            // The uid is empty here, unlike login, which passes the mid.
            auth.mergeMyInfo(callGetMyInfo(context, "", auth.mAccessKey, "", "", 0, "", 2, null));
            return auth;
        } catch (IOException | HttpException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    @Override
    public BindInforData getUserInfor(Context context, String accessToken) throws ObraTixExceptionCode, IOException, HttpException {
        // Reads the user's current bindings from the bind_info path.
        return ObraTixAuth.parseGetUserInforResponse(context, post(LOGIN, PATH_BIND_INFO, "access_key", accessToken));
    }

    @Override
    public boolean googleVerify(Context context, String accessToken, String code) throws ObraTixExceptionCode, IOException, HttpException {
        return ObraTixAuth.parseBooleanResponse(post(LOGIN, PATH_GOOGLE_VERIFY, "access_key", accessToken, "code", code));
    }

    /**
     * Binds the phone that the ticket's code went to; nickname and password are set too when given.
     */
    @Override
    public CommonResult sendSmsBind(Context context, String accessToken, String smsTicket, String smsCode, String email,
                                    String nickname, String password) throws ObraTixExceptionCode, IOException, HttpException {
        // A null email, nickname or password is dropped by ApiClient and so left out of the form.
        return new ObraTixAuth().parseGetCommonResultResponse(context, post(LOGIN, PATH_BIND_PHONE, "access_key", accessToken,
                "sms_ticket", smsTicket, "sms_code", smsCode, "email", email, "nickname", nickname, "password", password));
    }

    @Override
    public SmsData sendSmsCode(Context context, int bizType, int countryId, String tel) throws ObraTixExceptionCode, IOException, HttpException {
        // Numbers are sent as decimal text, e.g. countryId 886 becomes "886".
        return new ObraTixAuth().parseGetSmsDataResponse(context, post(LOGIN, PATH_USER_SMS_CODE, "biz_type", String.valueOf(bizType),
                "country_id", String.valueOf(countryId), "tel", tel));
    }

    @Override
    public CommonResult safeVerify(Context context, String ticket, String userId, String code) throws ObraTixExceptionCode, IOException, HttpException {
        // Sends the ticket, user id and code; the common-result parser reads the outcome.
        return new ObraTixAuth().parseGetCommonResultResponse(context, post(LOGIN, PATH_SAFE_VERIFY, "sms_ticket", ticket,
                "user_id", userId, "sms_code", code));
    }

    @Override
    public CommonResult changePwdVerify(Context context, String ticket, String userId) throws ObraTixExceptionCode, IOException, HttpException {
        return new ObraTixAuth().parseGetCommonResultResponse(context, post(LOGIN, PATH_CHANGE_PWD_VERIFY, "sms_ticket", ticket,
                "user_id", userId));
    }

    @Override
    public CommonResult resetPwd(Context context, String ticket, String smsCode, String newPassword) throws ObraTixExceptionCode, IOException, HttpException {
        // Posts to the change_password path, sending the ticket, the SMS code and the new
        // password.
        return new ObraTixAuth().parseGetCommonResultResponse(context, post(LOGIN, PATH_CHANGE_PASSWORD, "sms_ticket", ticket,
                "sms_code", smsCode, "new_password", newPassword));
    }

    /**
     * Arguments in ForeignPayActivity's order. The order's game, server, channel and merchant go
     * under their own names, since the plain names are common parameters; item_name and item_desc
     * are the two fields the sign leaves out.
     */
    @Override
    public MyCardOrder buildOrderMyCard(Context context, String uid, String mid, String accessKey, String username, String role,
                                        String appId, String serverId, String channelId, String merchantId, String totalFee,
                                        String gameMoney, String outTradeNo, String subject, String itemDesc,
                                        String extensionInfo, String currency) throws ObraTixExceptionCode {
        // The caller's uid is set on the returned order after parsing.
        MyCardOrder order = new ObraTixAuth().parseBuildMycardOrderResponse(call(PAY, PATH_ORDER_MYCARD,
                orderParams(uid, mid, accessKey, username, role, appId, serverId, channelId, merchantId, totalFee,
                        gameMoney, outTradeNo, subject, itemDesc, extensionInfo, currency)));
        order.setUid(uid);
        return order;
    }

    @Override
    public String[] buildOrder(Context context, String uid, String mid, String accessKey, String username, String role,
                               String appId, String serverId, String channelId, String merchantId, String totalFee,
                               String gameMoney) throws ObraTixExceptionCode {
        // The five trailing fields are null for a plain order, so ApiClient leaves them out of the
        // form.
        return new ObraTixAuth().parseBuildOrderResponse(call(PAY, PATH_ORDER,
                orderParams(uid, mid, accessKey, username, role, appId, serverId, channelId, merchantId, totalFee,
                        gameMoney, null, null, null, null, null)));
    }

    @Override
    public String[] buildOrderForeign(Context context, String uid, String mid, String accessKey, String username, String role,
                                      String appId, String serverId, String channelId, String merchantId, String totalFee,
                                      String gameMoney, String outTradeNo, String subject, String itemDesc,
                                      String extensionInfo, String payChannel) throws ObraTixExceptionCode {
        // payChannel fills the last slot of orderParams, so it is posted under the currency name.
        return new ObraTixAuth().parseBuildForeignOrderResponse(call(PAY, PATH_ORDER_FOREIGN,
                orderParams(uid, mid, accessKey, username, role, appId, serverId, channelId, merchantId, totalFee,
                        gameMoney, outTradeNo, subject, itemDesc, extensionInfo, payChannel)));
    }

    /**
     * Returns the server's status: 1 when the MyCard trade is paid.
     */
    @Override
    public int notifyMyCard(Context context, String uid, String facTradeSeq) throws HttpException, IOException, ObraTixExceptionCode {
        // Posts to the pay hosts and returns the status the parser reads.
        return new ObraTixAuth().parseNotifyMycardResponse(post(PAY, PATH_NOTIFY_MYCARD, "uid", uid, "fac_trade_seq", facTradeSeq));
    }

    /**
     * Reports the zone and role the user entered (ObraTix.notifyZone).
     */
    @Override
    public void notifyZone(Context context, String uid, String accessToken, String zoneId, String zoneName, String roleId,
                           String roleName) throws ObraTixExceptionCode {
        ObraTixAuth.parseVoidResponse(call(BASE, PATH_ZONE, "uid", uid, "access_key", accessToken, "zone_id", zoneId,
                "zone_name", zoneName, "role_id", roleId, "role_name", roleName));
    }

    @Override
    public boolean uploadGooglePayInfo(Context context, String gameOrder, String orderId, String purchaseToken, String packageName)
            throws ObraTixExceptionCode, IOException, HttpException {
        // orderId is posted as order_no and gameOrder as game_order.
        return new ObraTixAuth().parseUploadGooglePayInfoResponse(post(PAY, PATH_GOOGLE_PAY_UPLOAD, "game_order", gameOrder,
                "order_no", orderId, "purchase_token", purchaseToken, "package_name", packageName));
    }

    @Override
    public void updateRole(Context context, String uid, String accessToken, String role, String roleId) throws ObraTixExceptionCode {
        // The role name goes under role_name and the id under role_id.
        ObraTixAuth.parseVoidResponse(call(BASE, PATH_ROLE, "uid", uid, "access_key", accessToken, "role_name", role,
                "role_id", roleId));
    }

    private static String[] orderParams(String uid, String mid, String accessKey, String username, String role, String appId,
                                        String serverId, String channelId, String merchantId, String totalFee, String gameMoney,
                                        String outTradeNo, String subject, String itemDesc, String extensionInfo, String currency) {
        // A fixed order of name/value pairs, with names in even slots and values in odd ones; null
        // values, e.g. the five trailing ones from buildOrder, are dropped when the form is built.
        return new String[]{"uid", uid, "mid", mid, "access_key", accessKey, "username", username, "role", role,
                "order_game_id", appId, "order_server_id", serverId, "order_channel_id", channelId,
                "order_merchant_id", merchantId, "total_fee", totalFee, "game_money", gameMoney,
                "out_trade_no", outTradeNo, "item_name", subject, "item_desc", itemDesc,
                "extension_info", extensionInfo, "currency", currency};
    }

    private static String post(String type, String path, String... pairs) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // pairs must alternate name and value; the LinkedHashMap keeps the send order, and a name
        // given twice keeps the later value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return ApiClient.post(type, path, params);
    }

    /**
     * post for the methods whose callers expect only ObraTixExceptionCode.
     */
    private static String call(String type, String path, String... pairs) throws ObraTixExceptionCode {
        // Only IOException is wrapped here; parser failures are already ObraTixExceptionCode.
        try {
            return post(type, path, pairs);
        } catch (IOException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    private static JSONObject checkedJson(String response) throws ObraTixExceptionCode {
        try {
            // A JSONException from either check becomes ObraTixExceptionCode, so the config calls
            // keep that error type.
            JSONObject json = ObraTixAuth.checkIsJSONObject(response);
            ObraTixAuth.checkJSONResponse(json);
            return json;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    private static Bitmap toBitmap(byte[] bytes) throws ObraTixExceptionCode {
        // Empty bodies skip decoding, and decodeByteArray returns null for bytes that are not an
        // image; both cases throw E_RESPONSE_EMPTY.
        Bitmap bitmap = bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new ObraTixExceptionCode(ObraTixExceptionCode.E_RESPONSE_EMPTY);
        }
        return bitmap;
    }
}
