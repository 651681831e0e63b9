/*
 * Publishes the Google advertising ID to CoreModel in two steps. The value cached in shared
 * preferences is set at once. A background thread then fetches the current ID from Play services,
 * sets it again and stores it for the next launch.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obratix.android.model.CoreModel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 *  获取google advertisingId 的工具类
 */
public class GoogleAdIdClient {
    private static final String GOOGLE_ADID_CLIENT_KEY = "GoogleAdIdClientKey";
    private SharedPreferences preferences;

    public void getAdvertisingId(final Context context) {
        if (null == context) {
            return;
        }
        preferences = context.getSharedPreferences(GOOGLE_ADID_CLIENT_KEY, Context.MODE_PRIVATE);
        // On first run the cache is empty, so CoreModel holds an empty adid until the thread
        // finishes.
        String adid = preferences.getString(GOOGLE_ADID_CLIENT_KEY, "");
        CoreModel.setAdid(adid);
        // getAdvertisingIdInfo blocks and may not be called on the main thread, hence the separate
        // thread.
        new Thread(new Runnable() {

            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo =
                            AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                    if (null != adInfo) {
                        final String id = adInfo.getId();
                        LogUtils.d("GoogleAdIdClient", "adid is:" + id);
                        CoreModel.setAdid(id);
                        if (null != preferences) {
                            preferences.edit().putString(GOOGLE_ADID_CLIENT_KEY, id).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
