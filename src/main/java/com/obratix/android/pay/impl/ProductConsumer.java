/*
 * Builds a log tag from the runtime class's simple name; the constructor and scheduleConsume have
 * empty bodies.
 */
package com.obratix.android.pay.impl;

import android.content.Context;

public class ProductConsumer {

    private final String TAG = this.getClass().getSimpleName();

    public ProductConsumer(Context mContext) {
    }

    public void scheduleConsume() {

    }

}
