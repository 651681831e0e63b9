/*
 * Runs as its own thread for one stored order: each round sleeps, then calls notifyMyCard with the
 * order's uid and facTradeSeq. Any returned state removes the order through
 * MyCardPurchasePreference and ends the thread. Each of the three exception kinds is logged, and
 * the loop goes round again.
 */
package com.obratix.android.pay.model;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Re-notifies one stored order whose notify did not settle. Any reply from the server (1 paid,
 * other failed) is final and drops the order from storage; an error tries again after a pause.
 * After MAX_TRIES the order stays stored for the next start.
 */
public class MyCardPurchaseThread extends Thread {
    private static final String TAG = "MyCardPurchaseThread";
    private static final long RETRY_INTERVAL = 30 * 1000;
    private static final int MAX_TRIES = 5;

    private final MyCardOrder order;
    private final Context mContext;

    public MyCardPurchaseThread(MyCardOrder order, Context context) {
        this.order = order;
        // Uses the application context, so a thread that lives for minutes holds on to no
        // activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        for (int i = 0; i < MAX_TRIES; i++) {
            try {
                // The wait comes before each call, so even the first notify is sent 30 seconds
                // after start; five failing rounds take about 150 seconds.
                Thread.sleep(RETRY_INTERVAL);
            } catch (InterruptedException e) {
                // Interruption ends the thread without removing the order, which stays stored.
                return;
            }
            try {
                int state = ObraTixLoader.authApi.notifyMyCard(mContext, order.getUid(), order.getFacTradeSeq());
                LogUtils.e(TAG, "notified " + order.getOrder_no() + ": " + state);
                new MyCardPurchasePreference(mContext).removePurchase(order);
                return;
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (HttpException e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }
}
