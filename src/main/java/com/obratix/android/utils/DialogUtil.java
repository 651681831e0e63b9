/*
 * Keeps at most one progress dialog in a static field and does every show and dismiss on the main
 * thread through runOnMain, so that field is only read and written there. showProgress always
 * drops the previous dialog first. It then builds and shows a new one unless the context is an
 * activity that is finishing or destroyed. dismissCurrent is the one place that tears a dialog
 * down, and both public calls use it.
 */
package com.obratix.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One shared progress dialog. Both calls may come from any thread: off the main thread the work
 * is posted to the main looper.
 */
public class DialogUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ProgressDialog progressDialog;

    /**
     * Replaces the current progress dialog with a new one. Nothing is shown for an activity that
     * is finishing or gone.
     */
    public static void showProgress(final Context context, final CharSequence title,
                                    final int msgResId, final boolean indeterminate,
                                    final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // This runs before the activity check, so a call for a finishing activity still
                // removes the old dialog and leaves none.
                dismissCurrent();
                Activity activity = context instanceof Activity ? (Activity) context : null;
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(context);
                if (activity != null) {
                    // Kept so that dismissCurrent can tell when the activity is gone.
                    dialog.setOwnerActivity(activity);
                }
                dialog.setTitle(title);
                dialog.setMessage(context.getString(msgResId));
                dialog.setIndeterminate(indeterminate);
                dialog.setCancelable(cancelable);
                dialog.show();
                progressDialog = dialog;
            }
        });
    }

    public static void dismissDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissCurrent();
            }
        });
    }

    private static void dismissCurrent() {
        if (progressDialog == null) {
            return;
        }
        // The window of a destroyed activity is already gone; dismissing it would throw.
        Activity owner = progressDialog.getOwnerActivity();
        if (progressDialog.isShowing() && (owner == null || !owner.isDestroyed())) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the window was not dismissed, so the dead dialog and its
        // activity are not held.
        progressDialog = null;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so the dialog has already changed when the
        // call returns. From other threads it runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
