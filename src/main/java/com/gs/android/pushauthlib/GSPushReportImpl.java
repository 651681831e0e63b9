/*
 * Sends push-notification events to the tracking API, but only when eventID is "push_click"; every
 * other event is dropped without a report. Before sending, it adds a "uid" entry to the caller's
 * param map, which is changed in place. A regular login is preferred over a tourist login.
 */
package com.gs.android.pushauthlib;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.UserModel;
import com.obratix.android.trackdata.TrackDataApi;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Utils;
import com.gs.android.pushlib.IGSPushReport;

import java.util.Map;

/**
 * 上报数据
 */
public class GSPushReportImpl implements IGSPushReport {
    @Override
    public void reportTrackData(String pageName, String eventID, Map<String, String> param) {
        boolean doReportData = false;
        // A null eventID throws here, before anything is reported.
        if(eventID.equals("push_click")){
            doReportData = true;
        }
        if(doReportData){
            // Any failure while reading login state, including a null param map, is caught and
            // printed. The click is still sent, only without a uid.
            try {
                Context context = Utils.getApplictionContext();
                if(context!=null){
                    // The tourist check always runs, but its result is used only when the regular
                    // login check fails.
                    boolean isTouristLogin = ObraTixLoader.utils.checkIsTouristLogined(context);
                    if(ObraTixLoader.utils.checkIsLogined(context)){
                        UserModel userModel = new UserModel(context);
                        param.put("uid", userModel.getUserinfo().uid);
                    }else if(isTouristLogin) {
                            TouristUserModel touristUserModel = new TouristUserModel(context);
                        // The tourist uid is converted to text, while the regular uid is put in as
                        // it is.
                        param.put("uid", String.valueOf(touristUserModel.getTouristUserinfo().uid));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TrackDataApi.clickEvent(pageName, eventID, param);
            LogUtils.i("GSPushReportImpl", "TrackDataApi done,eventID=" + eventID);
        }
    }
}
