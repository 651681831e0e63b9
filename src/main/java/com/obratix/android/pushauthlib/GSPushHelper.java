/*
 * Static helpers over the push library: isNotificationAuth defers to
 * PushAuthDialogUtils.checkAndPop, and startPush wires in the delegates and then starts the
 * library.
 */
package com.obratix.android.pushauthlib;

import android.content.Context;

import com.gs.android.pushauthlib.GSPushReportImpl;
import com.gs.android.pushlib.GSPushLog;
import com.gs.android.pushlib.GSPushManager;
import com.obratix.android.utils.Utils;

/**
 * Glue between the SDK and the push library.
 */
public class GSPushHelper {

    /**
     * True when the push-permission prompt is due (notifications off, count and date rules met).
     */
    public static boolean isNotificationAuth(Context context) {
        return PushAuthDialogUtils.checkAndPop(context);
    }

    /**
     * Hands the push library the SDK's log and report delegates, then starts it.
     */
    public static void startPush() {
        // The delegates are set before start, so start already finds them in place.
        GSPushLog.setDelegate(new GSLogImpl());
        GSPushManager.setReport(new GSPushReportImpl());
        GSPushManager.start(Utils.getApplictionContext());
    }
}
