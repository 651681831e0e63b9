/*
 * Exception that carries an integer result code, mCode, plus an optional message and the server's
 * JSON reply, and turns codes into display text. init() fills the static CODE_MAP, which maps
 * codes to string resource ids. The two getErrorMessage methods look a code up there and read the
 * text through BSGameSDKR.resources. Until init() has run the map is empty, so every lookup takes
 * the fallback text. The two- and three-argument constructors also store their message in the
 * static error_message, which getErrorMessage(int) reads no matter which instance set it.
 */
package com.obratix.android.api;

import android.text.TextUtils;

import com.obratix.android.utils.BSGameSDKR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObraTixExceptionCode extends Exception {
    private static final long serialVersionUID = 6062542950042876578L;

    /**
     * Shares the value -1 with E_FAIL, so a lookup of -1 gives the text registered under E_FAIL,
     * and the two cannot be told apart by code.
     */
    public static final int E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED = -1;
    public static final int E_ACCESS_KEY_INVALID = -2;
    public static final int E_API_SIGN_INVALID = -3;

    public static final int S_OK = 0;
    public static final int E_FAIL = -1;
    public static final int E_JSON_RESOLVE_ERROR = -10001;

    public static final int E_RESPONSE_EMPTY = -10002;

    public static final int E_ACCOUNT_IS_NOT_LOGIN = -101;
    public static final int E_ACCOUNT_IS_BANNDED = -102;

    public static final int E_CREDITS_IS_NOT_ENOUGH = -103;
    public static final int E_COINS_IS_NOT_ENOUGH = -104;
    public static final int E_CAPTCHA_IS_NOT_MATCH = -105;

    public static final int E_LOTTERY_IS_NOT_STARTED = -201;
    public static final int E_LOTTERY_IS_END = -202;
    public static final int E_CARD_IS_GIVEN_AWAY = -203;

    public static final int E_REQUEST_ERROR = -400;
    public static final int E_ACCESS_DENIED = -403;
    public static final int E_DOCUMENT_IS_NOT_EXISTS = -404;

    public static final int E_SERVER_INTERNAL_ERROR = -500;
    public static final int E_SYSTEM_ERROR = -501;

    public static final int E_SERVER_API_ERROR = -502;
    public static final int E_SERVER_REQUESET_FREQUENT = -503;

    public static final int E_IN_MAINTENANCE = -444;
    public static final int E_TOURIST_RECHARGE_CLOSED = -15;

    /**
     * Server codes fall into small negative values and six-digit positive values, but
     * E_EMAIL_FORMAT_ERROR in this group is -621.
     */
    public static final int E_USERNAME_TOO_LONG = 500005;
    public static final int E_PASSWORD_TOO_SHORT = 500006;
    public static final int E_USERNAME_FORMAT_ERROR = 500007;
    public static final int E_USERNAME_EXISTS = 500008;
    public static final int E_EMAIL_EXISTS = 500009;
    public static final int E_EMAIL_FORMAT_ERROR = -621;
    public static final int E_GAME_NOT_ACTIVEABLE = 500001;
    public static final int E_PASSWORD_ERROR = 500002;
    public static final int E_USER_IS_NOT_EXISTS = 500003;
    public static final int E_PASSWORD_RETRIED_TOO_MANY_TIMES = 500004;

    public static final int E_INVALD_ACTIVATION = 500010;
    public static final int E_USED_ACTIVATION = 500011;
    public static final int E_ACTIVATION_UNNECESSARY = 500012;
    public static final int E_FAIL_ACTIVATION = 500013;
    public static final int E_NOT_MATCHED_ACTIVATION = 500014;
    public static final int E_TEL_INVALID = 500015;
    public static final int E_TEL_EXIST = 500016;
    public static final int E_SEND_CAPATCHA_ERROR = 500017;
    public static final int E_ADD_PAY_ORDER_ERROR = 500018;
    public static final int E_USER_NOT_EXIST = 500019;
    public static final int E_CODE_TOKEN_ERROR = 900000;

    public final static int E_ACTIVE_COUNT_TRIGGLE_LIMITS = -624;

    /**
     * Not final, so init() registers message 59 under whatever value this holds when init() runs.
     */
    public static int E_CODE_PWD_TIMEOUT = -662;
    public static final int E_PASSWORD_IS_LEAKED = -628;

    /**
     * The Throwable and String constructors leave this at E_FAIL, -1.
     */
    public int mCode = E_FAIL;

    /**
     * Set only by the three-argument constructor, and null otherwise.
     */
    public JSONObject responseJson;


    /**
     * Sets no message, so getMessage() returns null.
     */
    public ObraTixExceptionCode(int code) {
        super();
        this.mCode = code;
    }
    public ObraTixExceptionCode(int code,String message) {
        super(message);
        this.mCode = code;
        // Writes the static field, so the text is visible to every later getErrorMessage(int) call
        // until another constructor overwrites it.
        error_message = message;
    }
    /**
     * Exception(Throwable) takes cause.toString() as its message when the cause is non-null.
     */
    public ObraTixExceptionCode(Throwable throwable) {
        super(throwable);
    }

    public ObraTixExceptionCode(String message) {
        super(message);
    }

    /**
     * responseJson may stay null; getAccessKey() handles that case.
     */
    public ObraTixExceptionCode(int code,String message,JSONObject jsonObject) {
        super(message);
        this.mCode = code;
        error_message = message;
        this.responseJson = jsonObject;

    }
    /**
     * Static, so one value is shared by all instances and threads.
     */
    private static String error_message;

    /**
     * Returns an empty string, never null, when there is no responseJson or it has no "access_key"
     * entry.
     */
    public String getAccessKey(){
        if(responseJson!=null){
            return responseJson.optString("access_key","");
        }else{
            return "";
        }

    }
    /**
     * Key is a result code and value is a string resource id. The map is a plain HashMap, empty
     * until init() runs.
     */
    public static final Map<Integer, Integer> CODE_MAP = new HashMap<Integer, Integer>();

    /**
     * Boxed Integer, unlike the int codes, but Integer keys compare by value, so lookups with an
     * int code still match.
     */
    public static Integer E_NICKNAME_OR_PWD_TOO_SHORT = 500020;
    public static Integer E_NICKNAME_TOO_LONG = 500021;
    public static Integer E_NICKNAME_EXIST = 500022;
    public static Integer E_PWD_ERROR = 500023;

    public static final int E_INDEX_IS_NOT_EXISTS_ON_DB = -1001;
    public static final int E_INDEX_IS_EXISTS = -1002;
    public static final int E_FILENAME_IS_NOT_EXISTS = -1003;
    public static final int E_MD5_ERROR = -1004;
    public static final int E_FILESIZE_RROR = -1005;
    public static final int E_FONTSIZE_INVALID = -1006;
    public static final int E_MODE_INVALID = -1007;
    public static final int E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS = -1008;
    public static final int E_YOU_HAVE_BEEN_BANNED = -1009;
    public static final int E_CONTENT_IS_TOO_LONG = -1010;
    public static final int E_PLAYTIME_ERROR = -1011;

    /**
     * Not registered in init(), so these codes, like E_CODE_TOKEN_ERROR, reach the fallback text
     * in getErrorMessage.
     */
    public static int E_CODE_USERO_PASS_COOL_OFF_PERIOD = 500100;//通过冷静期
    public static int E_CODE_USERO_IN_COOL_OFF_PERIOD = 500101;//在冷静期


    /**
     * Puts 60 entries. Running it again overwrites the same keys with the same ids, and it must
     * run before any getErrorMessage call.
     */
    public static void init(){
        CODE_MAP.put(E_FAIL, BSGameSDKR.string.obratix_error_value1);
        CODE_MAP.put(E_ACCESS_KEY_INVALID, BSGameSDKR.string.obratix_error_value2);
        CODE_MAP.put(E_API_SIGN_INVALID, BSGameSDKR.string.obratix_error_value3);
        CODE_MAP.put(E_ACCOUNT_IS_NOT_LOGIN, BSGameSDKR.string.obratix_error_value4);
        CODE_MAP.put(E_ACCOUNT_IS_BANNDED, BSGameSDKR.string.obratix_error_value5);
        CODE_MAP.put(E_CREDITS_IS_NOT_ENOUGH, BSGameSDKR.string.obratix_error_value6);
        CODE_MAP.put(E_COINS_IS_NOT_ENOUGH, BSGameSDKR.string.obratix_error_value7);
        CODE_MAP.put(E_CAPTCHA_IS_NOT_MATCH, BSGameSDKR.string.obratix_error_value8);
        CODE_MAP.put(E_LOTTERY_IS_NOT_STARTED, BSGameSDKR.string.obratix_error_value9);
        CODE_MAP.put(E_LOTTERY_IS_END, BSGameSDKR.string.obratix_error_value10);
        CODE_MAP.put(E_CARD_IS_GIVEN_AWAY, BSGameSDKR.string.obratix_error_value11);
        CODE_MAP.put(E_REQUEST_ERROR, BSGameSDKR.string.obratix_error_value12);
        CODE_MAP.put(E_ACCESS_DENIED, BSGameSDKR.string.obratix_error_value13);
        CODE_MAP.put(E_DOCUMENT_IS_NOT_EXISTS, BSGameSDKR.string.obratix_error_value14);
        CODE_MAP.put(E_IN_MAINTENANCE, BSGameSDKR.string.obratix_error_value15);
        CODE_MAP.put(E_SERVER_INTERNAL_ERROR, BSGameSDKR.string.obratix_error_value16);
        CODE_MAP.put(E_SYSTEM_ERROR, BSGameSDKR.string.obratix_error_value17);
        CODE_MAP.put(E_SERVER_API_ERROR, BSGameSDKR.string.obratix_error_value18);
        CODE_MAP.put(E_SERVER_REQUESET_FREQUENT, BSGameSDKR.string.obratix_error_value19);
        CODE_MAP.put(E_PASSWORD_TOO_SHORT, BSGameSDKR.string.obratix_error_value20);
        CODE_MAP.put(E_USERNAME_FORMAT_ERROR, BSGameSDKR.string.obratix_error_value21);
        CODE_MAP.put(E_USERNAME_TOO_LONG, BSGameSDKR.string.obratix_error_value22);
        CODE_MAP.put(E_USERNAME_EXISTS, BSGameSDKR.string.obratix_error_value23);
        CODE_MAP.put(E_EMAIL_FORMAT_ERROR, BSGameSDKR.string.obratix_error_value24);
        CODE_MAP.put(E_EMAIL_EXISTS, BSGameSDKR.string.obratix_error_value25);
        CODE_MAP.put(E_GAME_NOT_ACTIVEABLE, BSGameSDKR.string.obratix_error_value26);
        CODE_MAP.put(E_ACTIVE_COUNT_TRIGGLE_LIMITS, BSGameSDKR.string.obratix_error_value27);
        CODE_MAP.put(E_PASSWORD_RETRIED_TOO_MANY_TIMES, BSGameSDKR.string.obratix_error_value28);
        CODE_MAP.put(E_USER_IS_NOT_EXISTS, BSGameSDKR.string.obratix_error_value29);
        CODE_MAP.put(E_PASSWORD_ERROR, BSGameSDKR.string.obratix_error_value30);
        CODE_MAP.put(E_PASSWORD_IS_LEAKED, BSGameSDKR.string.obratix_error_value31);
        CODE_MAP.put(E_INVALD_ACTIVATION, BSGameSDKR.string.obratix_error_value32);
        CODE_MAP.put(E_USED_ACTIVATION, BSGameSDKR.string.obratix_error_value33);
        CODE_MAP.put(E_ACTIVATION_UNNECESSARY, BSGameSDKR.string.obratix_error_value34);
        CODE_MAP.put(E_FAIL_ACTIVATION, BSGameSDKR.string.obratix_error_value35);
        CODE_MAP.put(E_NOT_MATCHED_ACTIVATION, BSGameSDKR.string.obratix_error_value36);
        CODE_MAP.put(E_TEL_INVALID, BSGameSDKR.string.obratix_error_value37);
        CODE_MAP.put(E_TEL_EXIST, BSGameSDKR.string.obratix_error_value38);
        CODE_MAP.put(E_SEND_CAPATCHA_ERROR, BSGameSDKR.string.obratix_error_value39);
        CODE_MAP.put(E_ADD_PAY_ORDER_ERROR, BSGameSDKR.string.obratix_error_value40);
        CODE_MAP.put(E_USER_NOT_EXIST, BSGameSDKR.string.obratix_error_value41);
        CODE_MAP.put(E_NICKNAME_OR_PWD_TOO_SHORT, BSGameSDKR.string.obratix_error_value42);
        CODE_MAP.put(E_NICKNAME_TOO_LONG, BSGameSDKR.string.obratix_error_value43);
        CODE_MAP.put(E_NICKNAME_EXIST, BSGameSDKR.string.obratix_error_value44);
        CODE_MAP.put(E_PWD_ERROR, BSGameSDKR.string.obratix_error_value45);
        CODE_MAP.put(E_INDEX_IS_NOT_EXISTS_ON_DB, BSGameSDKR.string.obratix_error_value46);
        CODE_MAP.put(E_INDEX_IS_EXISTS, BSGameSDKR.string.obratix_error_value47);
        CODE_MAP.put(E_FILENAME_IS_NOT_EXISTS, BSGameSDKR.string.obratix_error_value48);
        CODE_MAP.put(E_MD5_ERROR, BSGameSDKR.string.obratix_error_value49);
        CODE_MAP.put(E_FILESIZE_RROR, BSGameSDKR.string.obratix_error_value50);
        CODE_MAP.put(E_FONTSIZE_INVALID, BSGameSDKR.string.obratix_error_value51);
        CODE_MAP.put(E_MODE_INVALID, BSGameSDKR.string.obratix_error_value52);
        CODE_MAP.put(E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS, BSGameSDKR.string.obratix_error_value53);
        CODE_MAP.put(E_YOU_HAVE_BEEN_BANNED, BSGameSDKR.string.obratix_error_value54);
        CODE_MAP.put(E_CONTENT_IS_TOO_LONG, BSGameSDKR.string.obratix_error_value55);
        CODE_MAP.put(E_PLAYTIME_ERROR, BSGameSDKR.string.obratix_error_value56);
        CODE_MAP.put(E_RESPONSE_EMPTY, BSGameSDKR.string.obratix_error_value57);
        CODE_MAP.put(E_JSON_RESOLVE_ERROR, BSGameSDKR.string.obratix_error_value58);
        CODE_MAP.put(E_CODE_PWD_TIMEOUT, BSGameSDKR.string.obratix_error_value59);
        CODE_MAP.put(E_TOURIST_RECHARGE_CLOSED, BSGameSDKR.string.obratix_error_value60);
    }

    public static String getErrorMessage(ObraTixExceptionCode e) {
        if (null == e) {
            // A null exception gets a fixed resource string rather than a NullPointerException.
            return BSGameSDKR.resources.getString(BSGameSDKR.string.obratix_exception_null);
        }

        if (CODE_MAP.containsKey(e.mCode)) {
            // The boxed id unboxes to int; containsKey above ensures get does not return null.
            int stringId = CODE_MAP.get(e.mCode);
            return BSGameSDKR.resources.getString(stringId);
        }

        // Unmapped code: for mCode 123 and a null message the result is the obratix_error text
        // followed by "123" and then "null", because string concatenation renders a null message
        // as "null".
        return BSGameSDKR.resources.getString(BSGameSDKR.string.obratix_error) + e.mCode + e.getMessage();
    }

    /**
     * A hit in the map returns its resource string. Otherwise it returns the last stored
     * error_message, unless that is empty or exactly "invalid response". Failing both, it returns
     * "unknown error".
     */
    public static String getErrorMessage(int code) {
        if (CODE_MAP.containsKey(code)) {
            int stringId = CODE_MAP.get(code);
            return BSGameSDKR.resources.getString(stringId);
        }
        // Example: after new ObraTixExceptionCode(7, "bad"), getErrorMessage(42) returns "bad",
        // since 42 has no entry in CODE_MAP.
        if(!TextUtils.isEmpty(error_message)&&!TextUtils.equals("invalid response",error_message)){
            return error_message;
        }
        return "unknown error";
    }
}
