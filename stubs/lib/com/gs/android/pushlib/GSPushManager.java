// Stand-in for the push library's client (com.gs.android.pushlib): no push service here. It keeps
// the report delegate, marks the client started, and turns a notification click into a
// "push"/"push_click" report.
package com.gs.android.pushlib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GSPushManager {

    private static final String TAG = "GSPushManager";

    private static volatile IGSPushReport report;
    private static volatile boolean started;

    private GSPushManager() {
    }

    public static void setReport(IGSPushReport pushReport) {
        report = pushReport;
    }

    public static void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        GSPushLog.i(TAG, "push client started for " + context.getPackageName());
    }

    /** Called when the user taps a notification; extras are the notification's data. */
    public static void onNotificationClick(Map<String, String> extras) {
        IGSPushReport r = report;
        if (r == null) {
            GSPushLog.w(TAG, "notification click with no report delegate");
            return;
        }
        Map<String, String> param = new HashMap<>();
        if (extras != null) {
            param.putAll(extras);
        }
        r.reportTrackData("push", "push_click", param);
    }
}
