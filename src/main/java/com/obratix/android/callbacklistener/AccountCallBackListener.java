/*
 * The game passes an implementation to IBSGameSdk.setAccountListener.
 */
package com.obratix.android.callbacklistener;

/**
 * Told on the main thread when the logged-in account is no longer valid.
 */
public interface AccountCallBackListener {
    void onAccountInvalid();
}
