/*
 * Thin wrappers over android.util.Log: the one-argument forms log under TAG, the others under the
 * caller's tag, and every message goes through String.valueOf before it reaches Log.
 */
package com.obratix.android.utils;

import android.util.Log;

/**
 * android.util.Log with the SDK's tag when the caller gives none. A null message is logged as
 * "null".
 */
public class LogUtils {
    public static final String TAG = "ObraTix";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void printExceptionStackTrace(Exception e) {
        // The throwable's toString becomes the message and the throwable itself is passed on, so
        // Log appends its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printThrowableStackTrace(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
