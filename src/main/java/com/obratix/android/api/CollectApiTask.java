/*
 * Turns each report into a single "data" form parameter and runs the post on one shared
 * single-thread executor, so reports are sent in the order they were made and never on the
 * caller's thread.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends collect and track reports to the "gameInfoc" hosts one after another on its own thread,
 * so a report never blocks its caller. A report that fails on every host is only logged.
 */
public class CollectApiTask {
    private static ExecutorService mExecutor;

    /**
     * Starts the sending thread; reports made before init start it themselves.
     */
    public static synchronized void init(Context context) {
        // synchronized makes the first init or report create exactly one executor.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Posts the report as one JSON text under "data".
     */
    public static void report(final String path, final JSONObject data) {
        final Map<String, String> params = new HashMap<String, String>();
        // The JSON is serialized now, on the caller's thread, so later edits to data do not change
        // what is sent.
        params.put("data", data.toString());
        init(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.post("gameInfoc", path, params);
                } catch (IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        });
    }
}
