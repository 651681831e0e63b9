/*
 * Decides whether to show the notification-permission prompt and records each time it is shown.
 * All counters live in the private "tag_pop_auth" SharedPreferences: last prompt time, prompt
 * count and an Android 13 first-install flag. checkAndPop applies the checks in order:
 * notifications already enabled, then first launch on Android 13+, then the count cap and the
 * seven-day interval. Only if every check passes does it record a new prompt. goToSystemSetting
 * opens the system notification settings page for this app.
 */
package com.obratix.android.pushauthlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.router.launcher.Router;

public class PushAuthDialogUtils {
    public static final String TAG_POP_AUTH = "tag_pop_auth";
    public static final String TAG_POP_AUTH_DATE = "tag_pop_auth_date";
    public static final String TAG_POP_AUTH_TIMES = "tag_pop_auth_times";
    public static final String TAG_POP_FIRST_INSTALLED = "tag_pop_first_installed";

    /**
     * 检测并且弹出授权弹窗
     *
     * @param context 上下文
     * @return 弹窗是否生效
     */
    public static boolean checkAndPop(Context context) {
        boolean isPop = false;
        if (isNotifyEnabled(context)) { // 已经开启通知权限，不需要弹出
            return false;
        }

        // Called only after the enabled check fails; on the first call it sets a flag and launches
        // the runtime-permission screen, so Android 13+ users get the system request instead of
        // this prompt.
        if (isAndroid13FirstInstalled(context)) {  // 安卓13 新安装的用户 不弹出二次授权弹窗
            return false;
        }

        if (!calculateTimes(context)) { // 判断次数和弹窗时间是否符合要求
            return false;
        }

        // Returning true commits the prompt: the current time and an incremented count are saved,
        // and these are what calculateTimes reads next time.
        SharedPreferences sp = context.getSharedPreferences(TAG_POP_AUTH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int times = sp.getInt(TAG_POP_AUTH_TIMES, 0);
        // Stored as a decimal string of epoch milliseconds, which calculateTimes parses back with
        // Long.parseLong.
        editor.putString(TAG_POP_AUTH_DATE, "" + System.currentTimeMillis());
        isPop = true;
        editor.putInt(TAG_POP_AUTH_TIMES, times + 1);
        editor.apply();
        return isPop;
    }

    /**
     * 判断当前安卓13的新安装用户
     * @param context
     * @return
     */
    private static boolean isAndroid13FirstInstalled(Context context){
        boolean isFirstInstalled = false;

        // TIRAMISU is API 33, where posting notifications became a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SharedPreferences sp = context.getSharedPreferences(TAG_POP_AUTH, Context.MODE_PRIVATE);
            // 0 means this branch has never run; it is set to 1 immediately, so the route fires at
            // most once per install.
            int isPopedTime = sp.getInt(TAG_POP_FIRST_INSTALLED, 0);
            if (isPopedTime == 0) {
                SharedPreferences.Editor editor = sp.edit();
                isFirstInstalled = true;
                editor.putInt(TAG_POP_FIRST_INSTALLED, 1);
                editor.apply();
                // Posted to the main looper so the activity launch runs on the UI thread whatever
                // thread called checkAndPop.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Router.getInstance().build("/permissionlib/PushPermissionActivity").navigation();
                    }
                });
            }
        }
        return isFirstInstalled;
    }

    /**
     * 判断弹窗次数和间隔是否允许再次弹窗
     * @param context
     * @return
     */
    private static boolean calculateTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG_POP_AUTH, Context.MODE_PRIVATE);
        /**
         * 上次弹窗日期
         */
        String lastDate = sp.getString(TAG_POP_AUTH_DATE, "");
        /**
         * 弹窗次数 达到3次 不再提示
         */
        int times = sp.getInt(TAG_POP_AUTH_TIMES, 0);
        // With count 3, three prompts have been recorded, so no further prompt is allowed.
        if (times >= 3) {
            return false;
        }
        // 上次弹窗是否超过7天
        if (!TextUtils.isEmpty(lastDate)) {
            long currentTimestamp = System.currentTimeMillis();
            long lastTime = Long.parseLong(lastDate);
            // 604800000 ms is 7 × 24 × 3600 × 1000, or seven days; the interval must be strictly
            // longer, so exactly seven days later still returns false, while eight days later
            // returns true.
            return Long.compare((currentTimestamp - lastTime),604800000L) > 0;
        }else {
            // No recorded date means no prompt has been shown yet, so only the count cap applies.
            return true;
        }
    }

    /**
     * 判断是否关闭了推送
     *
     * @param context 上下文
     * @return 已经开启推送返回true 没有返回false
     */
    public static boolean isNotifyEnabled(Context context) {
        return PushNotificationUtils.isNotifyEnabled(context);
    }

    /**
     * 只能跳转到系统界面
     *
     * @param context
     */
    public static void goToSystemSetting(Activity context) {
        Intent intent = new Intent();
        // Both branches open the same settings action; the O+ branch names the package with the
        // documented extra key, while the older branch passes the package and uid extras used
        // before that key existed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 增加启动标识
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else {
            // android 8.0以下
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        context.startActivity(intent);
    }
}
