/*
 * Sends a MyCard order's notification to the server and keeps the order persisted until that
 * outcome is final. notifyOrder first stores the order through MyCardPurchasePreference, then
 * calls notifyMycard on an AsyncTask worker thread with one immediate retry, and finally drops or
 * keeps the stored order depending on whether the result is still Notify_Retry. The outcome is
 * reported on the main thread to CollectApi and to the caller's IOrderPayCallBack. start()
 * re-drives every order left in the store by handing each to a MyCardPurchaseThread, and it is
 * also the only place that publishes the instance returned by sharedInstance().
 */
package com.obratix.android.pay.model;

import android.content.Context;
import android.os.AsyncTask;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.pay.interfaces.IOrderPayCallBack;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class MyCardPurchaseManager {
    private Context mContext;
    /**
     * Set only by start(), so sharedInstance() returns null until some instance has been started,
     * and the last started instance wins.
     */
    private static MyCardPurchaseManager myCardPurchaseManager;
    private MyCardPurchasePreference preference;

    public MyCardPurchaseManager(Context context) {
        mContext = context;
        preference = new MyCardPurchasePreference(context);
    }

    public static MyCardPurchaseManager sharedInstance() {
        return myCardPurchaseManager;
    }

    public void start() {
        myCardPurchaseManager = this;
        // getPurchaseList never returns null, so the null check below does not fire; an empty
        // store simply starts no threads.
        List<MyCardOrder> purchaseList = preference.getPurchaseList();
        if (purchaseList == null) return;
        for (MyCardOrder order : purchaseList) {
            new MyCardPurchaseThread(order, mContext).start();
        }
    }


    public void notifyOrder(final MyCardOrder order,final IOrderPayCallBack iOrderPayCallBack) {
        if (order == null) return;
        new AsyncTask<String, String, MyCardNotifyResult>() {
            @Override
            protected MyCardNotifyResult doInBackground(String... strings) {
                // The order is persisted before the network call, so if the process dies
                // mid-notify, the next start() finds it again.
                preference.putPurchaseInfo(order);
                MyCardNotifyResult result = notifyMycard(order);
                // A Notify_Retry from an exception gets exactly one immediate second attempt;
                // Success or Failed is final on the first try.
                if (result.state == MyCardNotifyResult.Notify_Retry) {
                    result = notifyMycard(order);
                }
                // Success and Failed both clear the stored order, while a second Retry keeps it
                // stored and passes it to a background thread.
                if (result.state != MyCardNotifyResult.Notify_Retry) {
                    preference.removePurchase(order);
                }else {
                    new MyCardPurchaseThread(order, mContext).start();
                }
                return result;
            }

            @Override
            protected void onPostExecute(MyCardNotifyResult notifyResult) {
                CollectApi collectApi = new CollectApi(mContext, order.getUid());
                // Notify_Retry is not Failed, so an order still pending retry is reported to
                // CollectApi and the callback as verify_succeed with code 4001.
                if (notifyResult.state != MyCardNotifyResult.Notify_Failed) {
                    collectApi.mycardVerify(order.getOrder_no(),order.getFacTradeSeq(),
                            4000,"verify_succeed",
                            notifyResult.state,notifyResult.message);
                    iOrderPayCallBack.onCallBack(new ArrayList<String>(), 0, 4001, "verify_succeed",-9999,"");
                } else {
                    // The failure path reports the notify state and message back to the callback,
                    // whereas the success path passes -9999 and an empty string.
                    ArrayList<String> failMessages = new ArrayList<>();
                    failMessages.add("mycard-notify-fail");
                    collectApi.mycardVerify(order.getOrder_no(),order.getFacTradeSeq(),
                            4002,"verify_failed",
                            notifyResult.state,notifyResult.message);
                    iOrderPayCallBack.onCallBack(failMessages, 2, 4003, "verify_failed",
                            notifyResult.state,notifyResult.message);
                }
            }
        }.execute("");
    }

    /**
     * Maps the server reply to a state: a returned value of 1 gives Notify_Success, any other
     * returned value gives Notify_Failed, and any of the three caught exceptions gives
     * Notify_Retry.
     */
    private MyCardNotifyResult notifyMycard(MyCardOrder order) {
        MyCardNotifyResult notifyResult = null;
        int verifyState = MyCardNotifyResult.Notify_Failed;
        // Stays 0 when notifyMyCard throws before assigning, so a Retry result always carries
        // status 0.
        int state = 0;
        String message = "OK";
        try {
            state = ObraTixLoader.authApi.notifyMyCard(mContext,order.getUid(),order.getFacTradeSeq());
            verifyState = (state == 1) ? MyCardNotifyResult.Notify_Success : MyCardNotifyResult.Notify_Failed;
        } catch (ObraTixExceptionCode obraTixExceptionCode) {
            LogUtils.printExceptionStackTrace(obraTixExceptionCode);
            // The message is replaced by the exception text; it stays "OK" for both Success and
            // Failed replies.
            verifyState = MyCardNotifyResult.Notify_Retry;
            message = obraTixExceptionCode.getMessage();
        } catch (HttpException e) {
            LogUtils.printExceptionStackTrace(e);
            verifyState = MyCardNotifyResult.Notify_Retry;
            message = e.getMessage();
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
            verifyState = MyCardNotifyResult.Notify_Retry;
            message = e.getMessage();
        }
        if (verifyState != MyCardNotifyResult.Notify_Success) {
            notifyResult = new MyCardNotifyResult(verifyState,message,state);
        } else {
            notifyResult = new MyCardNotifyResult(verifyState,message,state);
        }
        return notifyResult;
    }
}
