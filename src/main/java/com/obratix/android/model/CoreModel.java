/*
 * Holds process-wide session and device values in static fields that init fills at startup and
 * that other code reads directly. init stores the caller's ids, then gathers the package version,
 * the channel code and ext line from bundled assets, the storage key, a whitespace-stripped device
 * id, screen size, root flag, CPU ABIs and orientation. It also copies any user supplied by the
 * loader into UserModel storage. Fields read before init hold the defaults shown here, or null.
 */
package com.obratix.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.utils.GoogleAdIdClient;
import com.obratix.android.utils.HwIdHelper;
import com.obratix.android.utils.KeyUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CoreModel {
    public static String key;
    public static String merchantId;
    public static String appId;
    public static String serverId;
    // 角色ID
    public static String role_id;
    // 角色名
    public static String role;
    public static String platform = "3";
    // 渠道码
    public static String channel = "1";
    public static String sdk_name;
    public static String sdk_ver;
    public static String sdk_type = "1";
    public static String serverName;
    public static String api_ver;
    public static String app_ver;
    public static String app_ver_code;
    public static String dp = "";
    public static String isRoot = "0";
    public static String ad_loacl_id = "100";
    public static String ad_channel_id = "100";
    public static String ad_f = "100";
    public static String ad_ext = "";
    public static String type = "1";

    public static String appKey;
    /**
     * Unlike its neighbours this is private, read and written only through getAdid and setAdid,
     * and stays null until setAdid is called.
     */
    private static String adid;
    public static String udid;
    public static int game_orientation;

    // CPU架构
    public static String support_abis;


    public static String DEFAULT_NICK_NAME = "↖(^ω^)↗";
    public static String DEFAULT_HEAD_IMAGE = "https://static.sdk-host.example/common/sdk/img/noface.png";
    public static Context context;

    public static String appsflyer_dev_key;

    public static void init(Context context, String merchantId, String app_id,
                            String server_id, String app_key,
                            String sdk_name, String sdk_version, boolean isSDK, String api_version) {
        CoreModel.merchantId = merchantId;
        CoreModel.appId = app_id;
        CoreModel.serverId = server_id;

        getAppVersion(context);
        CoreModel.sdk_name = sdk_name;
        CoreModel.sdk_ver = sdk_version;
        CoreModel.api_ver = api_version;

        CoreModel.appKey = app_key;
        CoreModel.channel = getChannelCode(context);

        // Set before getUser runs, so the UserModel built there finds a key already present
        // instead of fetching one itself.
        key = KeyUtils.getsInstance(context).getKey();

        // The pattern matches every whitespace character, so an id such as "ab c\n" is stored as
        // "abc".
        CoreModel.udid = HwIdHelper.getUdid(context).replaceAll("\\s*|\t|\r|\n", "");
        // Nothing is assigned from this call here; getAdid returns whatever was last passed to
        // setAdid.
        new GoogleAdIdClient().getAdvertisingId(context);

        // getDp casts the context to Activity, so init called with an application context leaves
        // dp as "".
        CoreModel.dp = getDp(context);
        CoreModel.ad_ext = getAssetsExt(context);
        CoreModel.isRoot = Utils.isRoot();
        CoreModel.support_abis = getSupportedAbis();
        getUser(context);

        game_orientation = getGameOrientation(context);
    }

    /**
     * Returns the Configuration orientation constant, for example 1 for portrait or 2 for
     * landscape.
     */
    private static int getGameOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }


    /**
     * Does nothing when the loader has no user; otherwise it overwrites the stored "user" entry
     * and then sets "uid" to "".
     */
    public static void getUser(Context context) {
        UserParcelable up = ObraTixLoader.utils.getUserParcelable(context);
        if (up == null) {
            return;
        }
        UserModel usermodel = new UserModel(context);
        usermodel.putUserinfo(up);
        usermodel.put("uid", "");
    }

    /**
     * The first line of assets/distributor.txt wins; a missing or empty file gives the default
     * channel "1".
     */
    public static String getChannelCode(Context context) {
        String result = getAssetsChannel(context);

        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            return "1";
        }
    }

    /**
     * If the package lookup fails, the exception is logged and app_ver and app_ver_code keep their
     * earlier values.
     */
    private static void getAppVersion(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            app_ver = packageInfo.versionName;
            app_ver_code = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
        }

    }

    public static String getAdid() {
        return adid;
    }

    public static void setAdid(String adid) {
        CoreModel.adid = adid;
    }

    private static String getAssetsChannel(Context context) {
        return getAssets(context, "distributor.txt");
    }

    private static String getAssetsExt(Context context) {
        return getAssets(context, "ext.txt");
    }

    // Reads the first line of an asset file, falling back to the class loader; "" if unavailable
    private static String getAssets(Context c, String path) {
        String result = "";
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(c.getResources().getAssets().open(path));
        } catch (Exception e) {
            // A null stream from getResourceAsStream makes the InputStreamReader constructor
            // throw, which is swallowed and leaves is null.
            try {
                is = new InputStreamReader(c.getClass().getClassLoader().getResourceAsStream("assets/" + path));
            } catch (Exception ignored) {
            }
        }
        // With is still null, the BufferedReader constructor throws and the silent catch returns
        // "".
        try {
            BufferedReader reader = new BufferedReader(is);
            String line = reader.readLine();
            if (line != null) {
                result = line;
            }
            is.close();
        } catch (Exception e) {
        }

        return result;
    }

    private static String getDp(Context mContext) {
        String result = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width then height in pixels, for example "1080*2340".
            result = dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return result;
    }

    private static String getSupportedAbis() {
        try {
            String[] abis = Build.SUPPORTED_ABIS;
            StringBuilder abiSb = new StringBuilder();
            for (String abi : abis) {
                if (!TextUtils.isEmpty(abi) && !TextUtils.equals(abi, "unknown")) {
                    abiSb.append(abi).append(',');
                }
            }
            // Drops the trailing comma, so "arm64-v8a,armeabi-v7a," becomes
            // "arm64-v8a,armeabi-v7a"; if no ABI passed the filter, deleteCharAt(-1) throws and
            // the catch returns "unknown".
            abiSb.deleteCharAt(abiSb.length() - 1);
            return abiSb.toString();
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return "unknown";
        }
    }
}
