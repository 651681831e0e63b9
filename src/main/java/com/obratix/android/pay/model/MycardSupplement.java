/*
 * Order-supplement hook that builds a MyCardPurchaseManager and starts it, re-sending
 * notifications for every stored pending MyCard order.
 */
package com.obratix.android.pay.model;

import android.content.Context;

import com.obratix.android.utils.LogUtils;

public class MycardSupplement implements IOrderSupplement {
    @Override
    public void orderSupplement(Context context) {
        new MyCardPurchaseManager(context).start();
        LogUtils.d("MycardSupplement", "orderSupplement");
    }
}
