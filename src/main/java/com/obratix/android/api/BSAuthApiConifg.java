/*
 * Keeps the ordered domain lists the SDK tries for API, login, pay, base-config, pay-config and
 * data-collection requests, along with switches set by the server. sharedConfig creates one shared
 * instance whose lists start from the built-in arrays. setConfig, called directly or through
 * loadConfig from a cached file, moves server-sent domains to the front of these lists, updates
 * the switches, rebuilds the combined base or pay config list through updateConfigDomain, and
 * stores the JSON with saveConfig when given a context. Callers pick a list by a type string, read
 * from it with getHttpListElement and reorder it with rangeHttpList or movePosOfHttpList; these
 * edits synchronize on lock. setDiffTime records the gap between the local and server clocks, and
 * getSystemTime applies it.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名配置信息
 */
public class BSAuthApiConifg {

    /**
     * Bit masks for configCode; each is a distinct power of two, so they can be combined with |
     * and tested with &.
     */
    private final static int FLAG_HTTPS = 1;//是否开启https
    private final static int FLAG_B = 2;
    private final static int FLAG_C = 4;
    private final static int FLAG_D = 8;

    // 默认http域名

    public static String[] OBRATIX_API_URL = new String[] {
            "https://line1-sdk-login.sdk.example",
            "https://line2-sdk-login.sdk.example",
            "https://line3-sdk-login.sdk.example"
    };

    // 默认https域名
    public static String[] OBRATIX_API_SECURE_URL = new String[] {
            "https://line1-sdk-login.sdk.example",
            "https://line2-sdk-login.sdk.example",
            "https://line3-sdk-login.sdk.example"
    };

    /**
     * Built-in login domains that seed login_domain_http; server values from config_login_http go
     * in front of them.
     */
    private static String[] OBRATIX_LOGIN_URL = new String[] {
            "https://line1-sdk-login.sdk.example",
            "https://line2-sdk-login.sdk.example",
            "https://line3-sdk-login.sdk.example"
    };

    private static String[] OBRATIX_LOGIN_SECURE_URL = new String[] {
            "https://line1-sdk-login.sdk.example",
            "https://line2-sdk-login.sdk.example",
            "https://line3-sdk-login.sdk.example"
    };

    /**
     * Built-in pay domains; together with the secure array they seed the two pay lists that
     * updateConfigDomain(1) joins into pay_config_domain.
     */
    private static String[] OBRATIX_PAY_URL = new String[] {
            "https://line1-sdk-pay.sdk.example",
            "https://line2-sdk-pay.sdk.example",
            "https://line3-sdk-pay.sdk.example"
    };

    private static String[] OBRATIX_PAY_SECURE_URL = new String[] {
            "https://line1-sdk-pay.sdk.example",
            "https://line2-sdk-pay.sdk.example",
            "https://line3-sdk-pay.sdk.example"
    };


    // 根据线路区分域名
    public static final String[] COLLECT_URL = new String[] {
            "https://line1-gameinfoc.sdk.example",
            "https://line2-gameinfoc.sdk.example",
            "https://line3-gameinfoc.sdk.example"
    };

    /**
     * The single instance returned by sharedConfig, created on its first call.
     */
    private static BSAuthApiConifg apiConfig;

    // 本地时间与服务器时间的差值
    private static long diffTime = 0;

    /**
     * http 域名列表
     */
    private LinkedList<String> httpList = stringsToArray(OBRATIX_API_URL);

    /**
     * https 域名列表
     */
    private LinkedList<String> httpsList = stringsToArray(OBRATIX_API_SECURE_URL);

    /**
     * Login lists; currentLoginNetList returns the https one when configLoginHttps is 1, otherwise
     * this one.
     */
    private LinkedList<String> login_domain_http = stringsToArray(OBRATIX_LOGIN_URL);

    private LinkedList<String> login_domain_https = stringsToArray(OBRATIX_LOGIN_SECURE_URL);

    /**
     * Pay lists; currentPayNetList returns the https one when configPayHttps is 1, otherwise the
     * http one.
     */
    private LinkedList<String> pay_domain_http = stringsToArray(OBRATIX_PAY_URL);

    private LinkedList<String> pay_domain_https = stringsToArray(OBRATIX_PAY_SECURE_URL);


    /**
     * Collection domains, returned unchanged by currentCollectNetList whatever the https switches
     * say.
     */
    private LinkedList<String> gameInfoc = stringsToArray(COLLECT_URL);

    /**
     * 记录baseconfig使用的域名，开启https时https在前http在后，否则相反
     */
    private LinkedList<String> base_config_domain = new LinkedList<>();
    /**
     * 记录payconfig使用的域名，开启https时https在前http在后，否则相反
     */
    private LinkedList<String> pay_config_domain = new LinkedList<>();


    /**
     * Bit field tested by https(); bit FLAG_HTTPS is set or cleared by enableHttps.
     */
    private int configCode;
    private int configWaterMark;
    /**
     * These start values apply until setConfig runs; setConfig's own defaults differ for some keys
     * (a missing config_pay_report gives 0 there, not 1).
     */
    private int configDns = 1;
    private int configTouristReg = 1;
    private int configNameReg = 1;
    private int configLoginHttps = 1;
    private int configPayHttps = 1;
    private int configPayReport = 1;
    private int configEnableAppleLogin = 0;

    /**
     * JSON keys read by setConfig from the server or cached config object.
     */
    private static String water = "config_waterMark";
    private static String dns = "config_dns";
    private static String config_tourist_register = "config_tourist_register";
    private static String config_namepwd_register = "config_namepwd_register";
    private static String config_login_android_https = "config_login_android_https";
    private static String config_pay_android_https = "config_pay_android_https";
    private static String config_login_https = "config_login_https";
    private static String config_login_http = "config_login_http";
    private static String config_pay_https = "config_pay_https";
    private static String config_pay_http = "config_pay_http";
    private static String config_gameinfoc = "config_gameinfoc";
    private static String https = "config_https";
    private static String http_List = "http_list";
    private static String https_List = "https_list";
    private static String config_pay_report = "config_pay_report";
    private static String config_realname = "config_realname";
    private static String config_enable_apple_login = "config_enable_apple_login";
    private boolean hasOpenAuth = false;

    /**
     * Instance initializers, including lock, run before this body, so updateConfigDomain can
     * synchronize on lock here to build both combined lists from the seeded ones.
     */
    public BSAuthApiConifg(int config) {
        configCode = config;
        updateConfigDomain(0);
        updateConfigDomain(1);
    }

    /**
     * The first call creates the instance with the https bit set; later calls return that same
     * object.
     */
    public static BSAuthApiConifg sharedConfig() {
        if (apiConfig == null) {
            apiConfig = new BSAuthApiConifg(FLAG_HTTPS);
        }
        return apiConfig;
    }

    /**
     * 将指定域名移到队首
     *
     * @param url
     * @param type
     */
    public void rangeHttpList(String url, String type) {
        // The type string picks the list in the same way as in getHttpListElement; the chosen list
        // is edited in place.
        synchronized (lock) {
            LinkedList<String> list = null;
            switch (type) {
                case "login":
                    list = currentLoginNetList();
                    break;
                case "gameInfoc":
                    list = currentCollectNetList();
                    break;
                case "base_config":
                    list = base_config_domain;
                    break;
                case "pay_config":
                    list = pay_config_domain;
                    break;
                case "pay":
                    list = currentPayNetList();
                    break;
                default:
                    list = currentNetList();
                    break;
            }
            // If url is not already in the list it is still added at the front, so the list grows
            // by one. The types are those of getHttpListElement; any other acts on currentNetList().
            list.remove(url);
            // Example: with [a, b, c] and url c, remove gives [a, b] and addFirst gives [c, a, b].
            list.addFirst(url);
        }
    }

    /**
     * @param index 数组下标
     * @param type  域名类型
     * @return
     */
    public String getHttpListElement(int index, String type) {
        // An index outside the list throws IndexOutOfBoundsException.
        synchronized (lock) {
            // "base" and any unlisted type both read currentNetList(), which depends on the https
            // bit when this call runs.
            LinkedList<String> list = null;
            switch (type) {
                case "login":
                    list = currentLoginNetList();
                    break;
                case "gameInfoc":
                    list = currentCollectNetList();
                    break;
                case "base_config":
                    list = base_config_domain;
                    break;
                case "pay_config":
                    list = pay_config_domain;
                    break;
                case "base":
                    list = currentNetList();
                    break;
                case "pay":
                    list = currentPayNetList();
                    break;
                default:
                    list = currentNetList();
                    break;
            }
            // Returns the live entry; index 0 is the domain most recently moved to the front.
            return list.get(index);
        }

    }

    /**
     * 队列取出域名，推到队尾
     *
     * @param index 第几条
     * @param type  域名类型
     */
    public void movePosOfHttpList(int index, String type) {
        synchronized (lock) {
            LinkedList<String> list = null;
            // temp collects the first index entries so they can be moved to the tail in their
            // current order.
            LinkedList<String> temp = new LinkedList<>();

            switch (type) {
                case "login":
                    list = currentLoginNetList();
                    break;
                case "gameInfoc":
                    list = currentCollectNetList();

                    break;
                case "base_config":
                    list = base_config_domain;
                    break;
                case "pay_config":
                    list = pay_config_domain;

                    break;
                case "base":
                    list = currentNetList();

                    break;
                case "pay":
                    list = currentPayNetList();

                    break;
                default:
                    list = currentNetList();
                    break;
            }

            // An index larger than the list size throws IndexOutOfBoundsException from get; index
            // 0 leaves the list as it is.
            for (int i = 0; i < index; i++) {
                temp.add(list.get(i));
            }

            // Example: [a, b, c] with index 2 gives temp [a, b], then [c], then [c, a, b].
            // removeAll drops every copy of each moved value, so if a value appears twice, as in
            // base_config_domain when both source lists hold the same domain, only one copy comes
            // back at the tail.
            list.removeAll(temp);
            list.addAll(temp);
        }

    }

    /**
     * 设置domain
     *
     * @param type 0 base,1 pay
     */
    public void updateConfigDomain(int type) {
        // Type 0 rebuilds base_config_domain from httpsList and httpList, type 1 rebuilds
        // pay_config_domain from the pay lists; any other value changes nothing. Rebuilding drops
        // any reordering done earlier on the combined list.
        synchronized (lock) {
            if (type == 0) {
                // The preferred scheme goes first. With https on and two domains in each list the
                // result is four entries: the two https ones, then the two http ones.
                if (https()) {
                    base_config_domain.clear();
                    base_config_domain.addAll(httpsList);
                    base_config_domain.addAll(httpList);
                } else {
                    base_config_domain.clear();
                    base_config_domain.addAll(httpList);
                    base_config_domain.addAll(httpsList);
                }
            } else if (type == 1) {
                if (configPayHttps == 1) {
                    pay_config_domain.clear();
                    pay_config_domain.addAll(pay_domain_https);
                    pay_config_domain.addAll(pay_domain_http);
                } else {
                    pay_config_domain.clear();
                    pay_config_domain.addAll(pay_domain_http);
                    pay_config_domain.addAll(pay_domain_https);
                }
            }
        }
    }

    /**
     * 设置时间
     *
     * @param jObject
     */
    public void setDiffTime(JSONObject jObject) {
        // A missing or non-numeric "timestamp" throws JSONException; it is logged and the previous
        // diffTime stays.
        try {
            long serverTime = jObject.getLong("timestamp");
            long current = System.currentTimeMillis();
            // Positive when the local clock is ahead. Example: local 1000500, server 1000000 gives
            // diffTime 500.
            diffTime = current - serverTime;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    public static long getSystemTime() {
        // Estimates server time by removing the stored offset: with diffTime 500, a local reading
        // of 2000500 returns 2000000. The subtraction assumes the server timestamp is in
        // milliseconds.
        return System.currentTimeMillis() - diffTime;
    }


    /**
     * 根据type，type 0 bsgame，type 1 pay，加载本地配置文件bsgamesdk-config.ini、obratix-pay-config.ini
     *
     * @param context
     * @param type
     */
    public void loadConfig(Context context, int type) {
        // Type 0 is the base config file and type 1 the pay config file; both are app-private
        // files written by saveConfig.
        String fileName = "";
        if (type == 0) {
            fileName = "obratix-config.ini";
        } else if (type == 1) {
            fileName = "obratix-pay-config.ini";
        }

        try {
            // 读取本地缓存的配置并解析为json
            FileInputStream inputStream = context.openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators; saveConfig writes the compact toString() form,
            // which is one line.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            // Passing the context makes setConfig write the parsed object back to the same file.
            setConfig(jsonObject, context, type);
        } catch (FileNotFoundException e) {
            // normal
            LogUtils.d("no local config" + fileName);

        } catch (IOException e) {
            // Read and parse errors are only logged, so the built-in lists and defaults stay in
            // effect.
            LogUtils.printExceptionStackTrace(e);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * 替换http域名列表
     *
     * @param myQueue
     */
    public void sortHttp(LinkedList<String> myQueue) {
        // Replaces the list object outright instead of merging, so earlier server-sent http
        // entries are lost, and base_config_domain keeps its old contents until
        // updateConfigDomain(0) runs.
        httpList = myQueue;
    }

    /**
     * 根据type，type 0 bsgame，type 1  pay，缓存配置文件bsgamesdk-config.ini、obratix-pay-config.ini
     *
     * @param context
     * @param jsonString
     * @param type
     */
    public void saveConfig(Context context, String jsonString, int type) {
        String fileName = "";
        if (type == 0) {
            fileName = "obratix-config.ini";
        } else if (type == 1) {
            fileName = "obratix-pay-config.ini";
        }
        try {
            // MODE_PRIVATE overwrites any earlier file with the same name.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(jsonString.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
            LogUtils.d(fileName + "not exist");
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    public void setConfig(JSONObject newConfig, Context ctx, int type) {
        if (type == 0) {
            // A config_https value of 0, or a missing key, turns the https bit off; any other
            // number turns it on.
            enableHttps((newConfig.optInt(https, 0)) == 0 ? false : true);
            //服务器下发的域名
            String http = newConfig.optString(http_List);
            // optString gives "" for a missing key, never null, so the null checks below always
            // pass. Splitting "" yields [""], which stringsToArray reduces to an empty list, so
            // the size check then skips the merge.
            String https = newConfig.optString(https_List);

            configWaterMark = newConfig.optInt(water, 0);
            configDns = newConfig.optInt(dns, 1);
            configTouristReg = newConfig.optInt(config_tourist_register, 1);
            configNameReg = newConfig.optInt(config_namepwd_register, 1);
            // A missing key here means http for login, unlike the field's start value of 1.
            configLoginHttps = newConfig.optInt(config_login_android_https, 0);//默认为http
            configPayReport = newConfig.optInt(config_pay_report, 0);
            configEnableAppleLogin = newConfig.optInt(config_enable_apple_login, 1);

            if (http != null) {
                LinkedList<String> httpArray = stringsToArray(http.split(","));
                if (httpArray != null && httpArray.size() > 0) {
                    addCloudList(httpArray, httpList);
                }
            }
            if (https != null) {
                LinkedList<String> httpsArray = stringsToArray(https.split(","));
                if (httpsArray != null && httpsArray.size() > 0) {
                    addCloudList(httpsArray, httpsList);
                }
            }

            // Runs after both base lists are merged so the combined list shows the new server
            // domains in the order set by the https bit.
            updateConfigDomain(0);

            String config_login_https = newConfig.optString(BSAuthApiConifg.config_login_https);
            String config_login_http = newConfig.optString(BSAuthApiConifg.config_login_http);

            // TextUtils.isEmpty skips the merge for a missing or empty value and leaves the login
            // lists as they are.
            if (!TextUtils.isEmpty(config_login_http)) {
                LinkedList<String> config_login_httpArray = stringsToArray(config_login_http.split(","));
                if (config_login_httpArray != null && config_login_httpArray.size() > 0)
                    addCloudList(config_login_httpArray, login_domain_http);
            }
            if (!TextUtils.isEmpty(config_login_https)) {
                LinkedList<String> config_login_httpsArray = stringsToArray(config_login_https.split(","));

                if (config_login_httpsArray != null && config_login_httpsArray.size() > 0) {
                    addCloudList(config_login_httpsArray, login_domain_https);
                }
            }

            String gamein = newConfig.optString(BSAuthApiConifg.config_gameinfoc);
            if (!TextUtils.isEmpty(gamein)) {
                LinkedList<String> game_info = stringsToArray(gamein.split(","));
                if (game_info != null && game_info.size() > 0) {
                    addCloudList(game_info, gameInfoc);
                }
            }

            // Only calls that pass a context persist the object; setConfig(JSONObject) passes null
            // and changes memory only.
            if (ctx != null)
                saveConfig(ctx, newConfig.toString(), type);
        } else if (type == 1) {
            // A missing key switches pay to http; pay_config_domain is rebuilt to match below.
            configPayHttps = newConfig.optInt(config_pay_android_https, 0);

            String config_pay_https = newConfig.optString(BSAuthApiConifg.config_pay_https);
            String config_pay_http = newConfig.optString(BSAuthApiConifg.config_pay_http);

            if (!TextUtils.isEmpty(config_pay_http)) {
                LinkedList<String> config_pay_httpArray = stringsToArray(config_pay_http.split(","));
                if (config_pay_httpArray != null && config_pay_httpArray.size() > 0)
                    addCloudList(config_pay_httpArray, pay_domain_http);
            }
            if (!TextUtils.isEmpty(config_pay_https)) {
                LinkedList<String> config_pay_httpsArray = stringsToArray(config_pay_https.split(","));

                if (config_pay_httpsArray != null && config_pay_httpsArray.size() > 0) {
                    addCloudList(config_pay_httpsArray, pay_domain_https);
                }
            }

            updateConfigDomain(1);

            if (ctx != null)
                saveConfig(ctx, newConfig.toString(), type);
        }
    }

    private void addCloudList(LinkedList<String> cloud, LinkedList<String> NativeList) {
        if (cloud != null && cloud.size() > 0) {
            // Walking backwards while inserting at index 0 keeps the server's order at the head.
            // Example: cloud [a, b] into [x, a] gives [b, x, a] and then [a, b, x]; a duplicate is
            // removed before insertion, so no entry appears twice.
            for (int i = cloud.size() - 1; i >= 0; i--) {
                String item = cloud.get(i);
                if (!TextUtils.isEmpty(item)) {
                    synchronized (lock) {
                        if (NativeList.contains(item)) {
                            NativeList.remove(item);
                        }
                        NativeList.add(0, item);
                    }
                }
            }
        }

    }

    public void enableHttps(boolean isEnable) {
        if (isEnable) {
            configCode |= FLAG_HTTPS;
        } else {
            // Clears only the https bit and keeps every other bit in configCode.
            configCode = ~FLAG_HTTPS & configCode;
        }
    }

    public String configString() {
        // The https bit as text, "1" or "0".
        return https() ? "1" : "0";
    }

    public boolean https() {
        return (configCode & FLAG_HTTPS) > 0;
    }

    public boolean water() {
        return configWaterMark != 0;
    }

    public boolean dns() {
        // Returns false whatever configDns holds.
        return false;
    }

    public boolean ToggleTouristRegister() {
        return configTouristReg == 1 ? true : false;
    }

    public boolean enableReportRevenue() {
        return configPayReport == 1 ? true : false;
    }

    public boolean ToggleNameRegister() {
        return configNameReg == 1 ? true : false;
    }

    public boolean enableAppleLogin() {
        return configEnableAppleLogin == 1 ? true : false;
    }


    /**
     * Returns null for a null or empty array, and otherwise a new list without null or empty
     * strings, in array order. Callers check for null before using the result.
     */
    public static LinkedList<String> stringsToArray(String[] strings) {
        if (strings != null && strings.length > 0) {
            LinkedList<String> httpArray = new LinkedList<String>();
            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                if (str != null && str.length() > 0) {
                    httpArray.add(strings[i]);
                }
            }
            return httpArray;
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change this configuration.
     */
    public LinkedList<String> currentNetList() {
        if (https()) {
            return httpsList;
        }
        return httpList;
    }

    /**
     * Picks httpsList or httpList by the https bit, the same choice currentNetList makes.
     */
    public int currentNetListSize() {
        LinkedList<String> queueList = null;

        if (https()) {
            queueList = httpsList;
        } else {
            queueList = httpList;
        }
        return queueList.size();
    }

    public LinkedList<String> getHttplist() {
        return httpList;
    }

    /**
     * Appends at the tail, after the existing domains, and skips null and already present values;
     * only the add runs under lock.
     */
    public void addHttpList(LinkedList<String> myQueue) {
        if (myQueue != null && myQueue.size() > 0) {
            for (String netURL : myQueue) {
                if (netURL != null && !httpList.contains(netURL)) {
                    synchronized (lock) {
                        httpList.add(netURL);
                    }
                }
            }
        }
    }

    public LinkedList<String> getHttpsList() {
        return httpsList;
    }

    /**
     * Same as addHttpList, but for httpsList.
     */
    public void addHttpsList(LinkedList<String> myQueue) {
        if (myQueue != null && myQueue.size() > 0) {
            for (String netURL : myQueue) {
                if (netURL != null && !httpsList.contains(netURL)) {
                    synchronized (lock) {
                        httpsList.add(netURL);
                    }
                }
            }
        }
    }

    /**
     * Applies a base config (type 0) without saving it to a file.
     */
    public void setConfig(JSONObject newConfig) {
        setConfig(newConfig, null, 0);
    }

    /**
     * Monitor shared by the list-editing methods; instance initializers run in order, so it exists
     * before the constructor body runs.
     */
    Object lock = new Object();

    public boolean isOpenAuth() {
        return hasOpenAuth;
    }

    /**
     * Picks the list by the last loaded configLoginHttps value, not by the https bit.
     */
    public LinkedList<String> currentLoginNetList() {
        if (configLoginHttps == 1) {
            return login_domain_https;
        }
        return login_domain_http;
    }

    public LinkedList<String> currentCollectNetList() {
        return gameInfoc;
    }

    static boolean isCompleteConfig = false;
    public static boolean isCompletePayConfig = false;

    /**
     * "config" sets the base flag and "payConfig" the pay flag; any other name changes neither,
     * and nothing shown sets them back to false.
     */
    public static void setCompleteConfig(String configName) {
        if (TextUtils.equals("config", configName)) {
            isCompleteConfig = true;
        } else if (TextUtils.equals("payConfig", configName)) {
            isCompletePayConfig = true;
        }
    }

    /**
     * Same choice as updateConfigDomain(1): configPayHttps equal to 1 means https.
     */
    public LinkedList<String> currentPayNetList() {
        if (configPayHttps == 1) {
            return pay_domain_https;
        }
        return pay_domain_http;
    }

    /**
     * Returns the live combined list built by updateConfigDomain(0); getHttpListElement and the
     * reorder methods act on it under the type "base_config".
     */
    public LinkedList<String> getBaseConfigList() {
        return base_config_domain;
    }

    /**
     * Returns the live combined pay list; updateConfigDomain(1) clears and refills it.
     */
    public LinkedList<String> getPayConfigList() {
        return pay_config_domain;
    }
}
