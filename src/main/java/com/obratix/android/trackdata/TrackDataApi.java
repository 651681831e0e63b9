/*
 * Sends tracking events. All three public methods funnel into track, which builds a JSON object
 * from the event kind, page, event, game id and package name and hands it to CollectApiTask.report
 * on the track path. The only shared state is the context that initTrack stores.
 */
package com.obratix.android.trackdata;

import android.app.Application;
import android.content.Context;

import com.obratix.android.api.CollectApiTask;
import com.obratix.android.model.CoreModel;
import com.obratix.android.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-view and click tracking, sent to the data-collection hosts. Nothing is sent before
 * initTrack.
 */
public class TrackDataApi {
    private static final String PATH_TRACK = "/api/collect/track";
    private static Context mContext;

    public static void initTrack(Application application) {
        mContext = application.getApplicationContext();
    }

    public static void pageViewEvent(String page, String event) {
        track("page_view", page, event, null);
    }

    public static void clickEvent(String page, String event) {
        track("click", page, event, null);
    }

    public static void clickEvent(String page, String event, Map<String, String> params) {
        track("click", page, event, params);
    }

    private static void track(String kind, String page, String event, Map<String, String> params) {
        // Events sent before initTrack are dropped, not queued.
        if (mContext == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("kind", kind);
            data.put("page", page);
            data.put("event", event);
            data.put("game_id", CoreModel.appId);
            data.put("package", mContext.getPackageName());
            // Optional params become a nested object, as in
            // {"kind":"click","page":"p","event":"e",...,"params":{"k":"v"}}; null params leave
            // the key out.
            if (params != null) {
                data.put("params", new JSONObject(params));
            }
            CollectApiTask.report(PATH_TRACK, data);
        } catch (JSONException e) {
            // A JSON failure is only logged, and that event is not sent.
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
