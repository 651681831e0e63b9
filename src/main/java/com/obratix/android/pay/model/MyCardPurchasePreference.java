/*
 * Persists the pending MyCard orders as a single serialized list under one key in the "mycard_pay"
 * Model storage. Each method deserializes the whole list, changes it in memory and serializes it
 * back, all while holding a lock on the class object. Because of this lock, read-modify-write
 * cycles from separate instances or threads cannot interleave and lose an update.
 * MyCardPurchaseManager adds an order before notifying and removes it once the result is final.
 */
package com.obratix.android.pay.model;

import android.content.Context;

import com.obratix.android.model.Model;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCardPurchasePreference extends Model {

    public static final String action = "mycard_pay";
    private static final String TAG = "MyCardPurchasePreference";

    public MyCardPurchasePreference(Context context) {
        super(context, action, false);
    }

    public List<MyCardOrder> getPurchaseList() {
        // The lock is on the class object rather than on this, because MyCardPurchaseManager and
        // its threads may each hold their own instance.
        synchronized (MyCardPurchasePreference.class) {
            String purchaseStr = get(MyCard_purchase);
            List<MyCardOrder> purchaseList = (List<MyCardOrder>) SerializeUtils.deSerialization(purchaseStr);
            if (purchaseList != null) {
                LogUtils.e(TAG, "getPurchaseList: -->" + purchaseList.size());
            } else {
                // Missing or undeserializable data yields an empty list, so callers always get a
                // list they can iterate.
                purchaseList = new ArrayList<>();
            }
            return purchaseList;
        }
    }

    private static final String MyCard_purchase = "MyCard_purchase";

    public void putPurchaseInfo(MyCardOrder newPurchase) {
        synchronized (MyCardPurchasePreference.class) {
            // An order lacking either an order number or a trade sequence is silently ignored and
            // never stored.
            if (newPurchase == null || newPurchase.getOrder_no() == null || newPurchase.getFacTradeSeq() == null)
                return;
            LogUtils.e(TAG, "putPurchaseInfo: -->" + newPurchase.getOrder_no());
            String purchaseStr = get(MyCard_purchase);
            List<MyCardOrder> purchaseList = (List<MyCardOrder>) SerializeUtils.deSerialization(purchaseStr);

            if (purchaseList == null) {
                purchaseList = new ArrayList<>();
            } else {  //判断当前订单是否在list中，如果已经存在，return，
                // Duplicates are matched on order number only, case-insensitively; a second order
                // with the same number but a different trade sequence is not added.
                for (MyCardOrder order : purchaseList) {
                    String orderNo = order.getOrder_no();
                    if (orderNo != null && orderNo.equalsIgnoreCase(newPurchase.getOrder_no())) {
                        return;
                    }
                }
            }
            LogUtils.e(TAG, "putPurchaseInfo: add" + newPurchase.getOrder_no());
            purchaseList.add(newPurchase);
            String newPurchaseStr = SerializeUtils.serialize(purchaseList);
            // If serialization fails, nothing is written and the previously stored list stays as
            // it was.
            if (newPurchaseStr != null)
                put(MyCard_purchase, newPurchaseStr);
            LogUtils.e(TAG, "putPurchaseInfo: added" + newPurchase.getOrder_no());
        }
    }

    public void removePurchase(MyCardOrder order) {
        synchronized (MyCardPurchasePreference.class) {
            // The order must be non-null here, unlike putPurchaseInfo, which tolerates null.
            LogUtils.e(TAG, "removePurchase: -->" + order.getOrder_no());
            String purchaseStr = get(MyCard_purchase);
            List<MyCardOrder> purchaseList = (List<MyCardOrder>) SerializeUtils.deSerialization(purchaseStr);
            if (purchaseList == null)
                return;
            // Only the first matching entry is removed; putPurchaseInfo's duplicate check normally
            // keeps a number from appearing twice.
            for (int i = 0; i < purchaseList.size(); i++) {
                String orderNo = purchaseList.get(i).getOrder_no();
                if (orderNo != null && orderNo.equalsIgnoreCase(order.getOrder_no())) {
                    purchaseList.remove(i);
                    break;
                }
            }
            // The list is written back even when no entry matched.
            String newPurchaseStr = SerializeUtils.serialize(purchaseList);
            put(MyCard_purchase, newPurchaseStr);
        }
    }
}
