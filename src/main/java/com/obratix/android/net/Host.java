/*
 * init only forces BSAuthApiConifg's shared config to be created, so its setup runs before any
 * request.
 */
package com.obratix.android.net;

import com.obratix.android.api.BSAuthApiConifg;

/**
 * Sets up the host lists before the HTTP client is configured, so the first request finds them.
 */
public class Host {

    public static void init() {
        BSAuthApiConifg.sharedConfig();
    }
}
