/*
 * Every outcome carries the order id; success adds bsTradeNo, while failure and error add an
 * ObraTixError.
 */
package com.obratix.android.callbacklistener;

/**
 * Result of a pay call, given to the host game with its own order id.
 */
public interface OrderCallbackListener {
    void onSuccess(String orderId, String bsTradeNo);

    void onFailed(String orderId, ObraTixError error);

    void onError(String orderId, ObraTixError error);
}
