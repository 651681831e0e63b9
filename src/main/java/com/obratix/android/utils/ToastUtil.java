/*
 * Three entry points funnel into show with a message and a Toast duration; show decides whether to
 * make the toast now or post it.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: off the main thread the toast is posted to the
 * main looper.
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showCustomToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showCustomToast(Context context, int resId) {
        // The string is resolved on the calling thread, before any posting.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showCustomToastLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String message, final int duration) {
        // On the main thread the toast is shown before the call returns. Elsewhere it appears once
        // the main looper runs the posted runnable, which holds the context until then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
