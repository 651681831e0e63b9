/*
 * Forwards its two static calls to one lazily built PushAuthServiceImpl.
 */
package com.obratix.android.service;

import com.obratix.android.pushauthlib.PushAuthServiceImpl;
import com.obratix.android.utils.Utils;

/**
 * Static entry to the push service: builds it once on the application context.
 */
public class PushAuthService {
    private static IPushAuthService service;

    /**
     * Synchronized so that two first calls on different threads build only one service; init runs
     * once, on the first call.
     */
    private static synchronized IPushAuthService get() {
        if (service == null) {
            service = new PushAuthServiceImpl();
            service.init(Utils.getApplictionContext());
        }
        return service;
    }

    public static void checkPopAuthDialog() {
        get().checkPopAuthDialog();
    }

    public static void startPushDefault() {
        get().startPushDefault();
    }
}
