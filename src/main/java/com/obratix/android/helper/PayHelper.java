/*
 * Launches a payment screen, then blocks the calling thread until a result for that screen is
 * published and returns it as a string. pay and doTouristPay each build a PayRequest from their
 * arguments and CoreModel settings. They pack it with the merchant settings into a Bundle, start
 * ForeignPayActivity or TouristActivity through ObraTixHelper, and wait on a per-pid monitor in
 * ObraTixHelper.lockMap until the screen answers. mIsPaying lets only one such call run per helper
 * at a time. The static methods open the screens without waiting, and report revenue to AppsFlyer
 * and CollectApi.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.obratix.android.activity.ForeignPayActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.CollectApi;
import com.obratix.android.model.CoreModel;
import com.obratix.android.utils.LogUtils;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;

public class PayHelper {

    private Activity mContext;
    /**
     * Reused across calls, so keys put by an earlier call, such as "intent" from doTouristPay,
     * stay in it for later calls on the same helper.
     */
    private Bundle bundle;
    /**
     * Set while a pay or doTouristPay call is waiting; a second call in that time returns "have
     * runing" at once and starts nothing.
     */
    private boolean mIsPaying = false;

    public PayHelper(Activity mContext) {
        super();
        this.mContext = mContext;
    }


    /**
     * Returns the toString of the value in ObraTixHelper.resultMap for this pid. It returns an
     * empty string if that value is null, or "localInterruptedException" if the wait is
     * interrupted. The request is built before the busy check, so a rejected call still reads the
     * system time.
     */
    public String pay(String uid, String username, String role, String gameZoneId, int totalPrices, int gaemPrices,
                      String outTradeNo, String subject, String body, String extInfo, String currency) {

        PayRequest payRequest = new PayRequest();
        payRequest.uid = uid;
        payRequest.username = username;
        payRequest.role = role;
        // channel_id, game_id, merchant_id and version all come from CoreModel, so CoreModel must
        // be filled in before paying.
        payRequest.channel_id = CoreModel.channel;
        payRequest.game_id = CoreModel.appId;
        payRequest.game_money = gaemPrices;
        payRequest.merchant_id = CoreModel.merchantId;
        payRequest.money = totalPrices;
        payRequest.timestemp = BSAuthApiConifg.getSystemTime();
        //cp订单号
        payRequest.out_trade_no = outTradeNo;
        payRequest.item_name = subject;
        payRequest.item_desc = body;
        payRequest.version = CoreModel.app_ver;
        payRequest.zone_id = gameZoneId;
        payRequest.extension_info = extInfo;
        // 商户支付币种
        payRequest.currency = currency;

        String mCallbackResult = "";

        if (mIsPaying) {
            return "have runing";
        }
        mIsPaying = true;

        // Outside a binder transaction this is the current process's own pid; it keys both maps so
        // the activity can find the lock and put its result.
        int pid = Binder.getCallingPid();

        // The stored value is the boxed pid, which is the object waited on below; an entry already
        // present is kept, so waiter and notifier share one monitor.
        if (!ObraTixHelper.lockMap.containsKey(pid)) {
            ObraTixHelper.lockMap.put(pid, pid);
        }

        if (bundle == null) {
            bundle = new Bundle();
        }

        try {
            bundle.putInt("CallingPid", pid);
            bundle.putString("appId", CoreModel.appId);
            bundle.putString("merchantId", CoreModel.merchantId);
            bundle.putString("serverId", CoreModel.serverId);
            bundle.putString("key", CoreModel.key);
            bundle.putString("channel", CoreModel.channel);
            bundle.putString("appKey", CoreModel.appKey);
            // PayRequest is Parcelable, so it travels in the bundle whole; a failure here is only
            // logged and the activity is started anyway.
            bundle.putParcelable("request", payRequest);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // Drops a result left by an earlier call under the same pid; otherwise the wait loop below
        // would end at once and return that old value.
        ObraTixHelper.resultMap.remove(pid);
        ObraTixHelper.startActivity(mContext, ForeignPayActivity.class, pid, bundle);

        try {
            // Block until the pay activity has put its result for this pid and notified the lock
            synchronized (ObraTixHelper.lockMap.get(pid)) {
                while (!ObraTixHelper.resultMap.containsKey(pid)) ObraTixHelper.lockMap.get(pid).wait();
                // Removing the lock entry makes the next call put a fresh monitor; the result
                // itself stays in resultMap until the next pay clears it.
                ObraTixHelper.lockMap.remove(pid);
            }

            Object object = ObraTixHelper.resultMap.get(pid);
            // A pid mapped to null still ends the wait, but the call then returns the empty
            // mCallbackResult.
            if (object != null) {
                mIsPaying = false;
                return object.toString();
            }
            mIsPaying = false;
            return mCallbackResult;
        } catch (InterruptedException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        mIsPaying = false;
        return "localInterruptedException";

    }

    /**
     * Same flow as pay, but it starts TouristActivity, adds "intent" = "touristpay" and never sets
     * currency, so the request carries null there.
     */
    public String doTouristPay(String uid, String username, String role, String gameZoneId, int totalPrices,
                               int gaemPrices, String outTradeNo, String subject, String body, String extInfo) {

        PayRequest payRequest = new PayRequest();
        payRequest.uid = uid;
        payRequest.username = username;
        payRequest.role = role;
        payRequest.channel_id = CoreModel.channel;
        payRequest.game_id = CoreModel.appId;
        payRequest.game_money = gaemPrices;
        payRequest.merchant_id = CoreModel.merchantId;
        payRequest.money = totalPrices;
        payRequest.timestemp = BSAuthApiConifg.getSystemTime();
        //cp订单号
        payRequest.out_trade_no = outTradeNo;
        payRequest.item_name = subject;
        payRequest.item_desc = body;
        payRequest.version = CoreModel.app_ver;
        payRequest.zone_id = gameZoneId;
        payRequest.extension_info = extInfo;

        String mCallbackResult = "";

        if (mIsPaying) {
            return "have runing";
        }
        mIsPaying = true;

        int pid = Binder.getCallingPid();

        if (!ObraTixHelper.lockMap.containsKey(pid)) {
            ObraTixHelper.lockMap.put(pid, pid);
        }

        if (bundle == null) {
            bundle = new Bundle();
        }

        try {
            bundle.putInt("CallingPid", pid);
            bundle.putString("appId", CoreModel.appId);
            bundle.putString("merchantId", CoreModel.merchantId);
            bundle.putString("serverId", CoreModel.serverId);
            bundle.putString("key", CoreModel.key);
            bundle.putString("channel", CoreModel.channel);
            bundle.putString("appKey", CoreModel.appKey);
            bundle.putParcelable("request", payRequest);
            bundle.putString("intent", "touristpay");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        ObraTixHelper.startActivity(mContext, TouristActivity.class, pid, bundle);

        try {
            // Block until the tourist activity notifies the lock of this pid, then read its result
            synchronized (ObraTixHelper.lockMap.get(pid)) {
                // The wait ends on the first notify without checking resultMap, so the activity
                // must put its result before it notifies.
                ObraTixHelper.lockMap.get(pid).wait();
                ObraTixHelper.lockMap.remove(pid);
            }

            Object object = ObraTixHelper.resultMap.get(pid);
            if (object != null) {
                mIsPaying = false;
                return object.toString();
            }
            mIsPaying = false;
            return mCallbackResult;
        } catch (InterruptedException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        mIsPaying = false;
        return "localInterruptedException";

    }

    /**
     * Opens ForeignPayActivity with the given extras and waits for no result.
     */
    public static void intentPayment4Tourist(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ForeignPayActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Puts "intent" = "touristpay" into the caller's own bundle before copying it into the Intent,
     * so the caller sees that key afterwards.
     */
    public static void intentTourist4Payment(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, TouristActivity.class);
        bundle.putString("intent", "touristpay");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Reports a purchase only when revenue reporting is enabled and an AppsFlyer dev key is set;
     * TotalFee is read as a whole number of hundredths.
     */
    public static void reportRevenue(Context context, String TotalFee, String recharge_order_no) {
        if (BSAuthApiConifg.sharedConfig().enableReportRevenue()) {
            if (!TextUtils.isEmpty(CoreModel.appsflyer_dev_key)) {
                try {
                    long TotalFeeInt = Long.parseLong(TotalFee);
                    // Joins units, a dot, then the tens digit and ones digit of the remainder as
                    // separate string parts: 12345 gives "123.45", 1205 gives "12.05", 1200 gives
                    // "12.00".
                    String TotalFeeString = TotalFeeInt / 100 + "." + TotalFeeInt % 100 / 10 + TotalFeeInt % 100 % 10;
                    // A whole amount loses its ".00", so 1200 is sent as "12", while "12.50" keeps
                    // its trailing zero.
                    if (TotalFeeString.endsWith(".00")) {
                        TotalFeeString = TotalFeeString.substring(0, TotalFeeString.length() - 3);
                    }
                    final Map<String, Object> eventValue = new HashMap<String, Object>();
                    final String eventName = "af_purchase";

                    eventValue.put("af_revenue", TotalFeeString);
                    // The currency sent is always CNY, whatever currency the payment used.
                    eventValue.put("af_currency", "CNY");

                    // The same event name and values go to AppsFlyer, through the Facebook SDK's
                    // application context, and then to CollectApi.
                    AppsFlyerLib.getInstance().logEvent(FacebookSdk.getApplicationContext(), eventName, eventValue);
                    CollectApi collectApi = new CollectApi(context);
                    collectApi.trackEvent(eventName, eventValue);

                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e);
                }
            }
        }
    }
}
