// Stand-in for the Facebook SDK's FacebookSdk: remembers that it was initialized and the
// application context it was given.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        // Only keeps the context, unlike the SDK's own call, which also loads the app id from the
        // manifest metadata.
        applicationContext = context.getApplicationContext();
    }

    /** The context given to sdkInitialize, or null before it. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
