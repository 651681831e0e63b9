/*
 * Transparent step that, on Android 13 and later, fires the system POST_NOTIFICATIONS runtime
 * request and then closes itself right away. On older versions the permission is granted at
 * install, so it only logs. PushAuthDialogUtils routes here on first launch.
 */
package com.obratix.android.pushauthlib;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.obratix.android.utils.LogUtils;

public class PushPermissionActivity extends Activity {
    private String TAG = PushPermissionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPushPermissions();
        // Finishes right after issuing the request, and no result callback is handled here.
        finish();
    }


    private void requestPushPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            LogUtils.d(TAG, "hava had  push permission");
            return;
        }
        LogUtils.d(TAG, "start request push permission");
        // Request code 1 is not read anywhere in this class.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
    }
}
