// Stand-in for Play services' AdvertisingIdClient: there is no advertising id here, so the Info
// it gives has a null id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /**
     * Declares no checked exceptions and never blocks, unlike Play services' call, which must run
     * off the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(null);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
