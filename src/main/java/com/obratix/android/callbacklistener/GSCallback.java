/*
 * Game-side hooks for SDK initialisation succeeding and for the user centre view closing.
 */
package com.obratix.android.callbacklistener;

public interface GSCallback {
    void onInitSuccess();

    void didUserCenterViewClosed();
}
