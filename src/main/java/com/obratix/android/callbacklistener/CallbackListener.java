/*
 * onSuccess carries a Bundle of results; onFailed and onError both carry an ObraTixError.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * Result of an account call (login, register, logout, ...), given to the host game.
 */
public interface CallbackListener {
    void onSuccess(Bundle bundle);

    void onFailed(ObraTixError error);

    void onError(ObraTixError error);
}
