/*
 * Builds header values from CoreModel and the device: the user agent in the form sdk_name/sdk_ver
 * (Android release; model), and the API version as api_ver.
 */
package com.obratix.android.net;

import android.os.Build;

import com.obratix.android.model.CoreModel;

/**
 * Header values sent with every request.
 */
public class NetConstants {

    public static String getUserAgent() {
        return CoreModel.sdk_name + "/" + CoreModel.sdk_ver + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getApiVersion() {
        return CoreModel.api_ver;
    }
}
