/*
 * Push contract: call init with a context first, then the prompt check and the push start.
 */
package com.obratix.android.service;

import android.content.Context;

/**
 * The push-permission prompt and the push start, as the SDK asks for them.
 */
public interface IPushAuthService {
    void init(Context context);

    void checkPopAuthDialog();

    void startPushDefault();
}
