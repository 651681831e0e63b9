/*
 * Checks through reflection whether the app may post notifications, choosing the probe by API
 * level. From Android O, it fetches NotificationManager's hidden service object and asks it about
 * this package and uid. Before O, it calls AppOpsManager's hidden checkOpNoThrow with the
 * OP_POST_NOTIFICATION code and compares the result to MODE_ALLOWED. Any reflection failure or
 * missing service counts as enabled. Through PushAuthDialogUtils, an enabled result suppresses the
 * permission prompt.
 */
package com.obratix.android.pushauthlib;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 判断是否获取开启了Push权限
 */
public class PushNotificationUtils {
    /**
     * These strings name hidden framework members that are looked up by reflection rather than
     * called directly.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static boolean isNotifyEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isEnableV26(context);
        } else {
            return isEnabledV19(context);
        }
    }

    private static boolean isEnabledV19(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationField = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // For a static field, Field.get ignores its argument, so Integer.class only fills the
            // receiver slot.
            int value = (Integer) opPostNotificationField.get(Integer.class);
            // The op code, uid and package are passed to the hidden method in that order.
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a caught failure, which is treated as enabled.
        return true;
    }

    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String packageName = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Method method;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService is declared on NotificationManager itself, so getDeclaredMethod plus
            // setAccessible is needed to reach it.
            Method getServiceMethod = mNotificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object sService = getServiceMethod.invoke(mNotificationManager);
            // A null service skips the query and falls through to the true result below.
            if (sService != null) {
                method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
                method.setAccessible(true);
                return (Boolean) method.invoke(sService, packageName, uid);
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }
}
