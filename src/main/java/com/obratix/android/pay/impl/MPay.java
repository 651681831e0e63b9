/*
 * Runs a MyCard payment and reports the outcome. orderPay reads the uid, auth code, order number
 * and trade sequence from list positions 0 to 3, so the list needs at least four items, keeps the
 * callback and starts the MyCard pay screen. The hosting activity must then pass its activity
 * result to handleActivityResult, which parses the result JSON. A success hands the order to
 * MyCardPurchaseManager and logs status 1000 through CollectApi. A failure or parse error reports
 * status 2 with code 1001, and a cancel reports status 1 with code 1002.
 */
package com.obratix.android.pay.impl;

import android.app.Activity;
import android.content.Intent;

import com.obratix.android.api.CollectApi;
import com.obratix.android.pay.interfaces.IAddPayOrderCallBack;
import com.obratix.android.pay.interfaces.IFgoGamePay;
import com.obratix.android.pay.interfaces.IOrderChannelParamCheckCallBack;
import com.obratix.android.pay.interfaces.IOrderPayCallBack;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.pay.model.MyCardPurchaseManager;
import com.obratix.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.MyCardSDK;
import tw.com.beltetia.paymentsdk.baseLib.Config;

public class MPay implements IFgoGamePay
{

    private Activity mContext;

    private IOrderPayCallBack mPayCallback;

    private String mUid;

    private MyCardOrder myCardOrder;

    public MPay(Activity context, String uid)
    {
        super();
        mContext = context;
        mUid = uid;
    }

    @Override
    public void orderPay(List<String> params, IOrderPayCallBack mycardCallBack)
    {
        myCardOrder = new MyCardOrder();
        myCardOrder.setUid(params.get(0));
        myCardOrder.setAuth_code(params.get(1));
        myCardOrder.setOrder_no(params.get(2));
        myCardOrder.setFacTradeSeq(params.get(3));
        mPayCallback = mycardCallBack;
        MyCardSDK myCardSDK = new MyCardSDK(mContext);
        // Only request code 9999 with non-null data is treated as a pay result in
        // handleActivityResult.
        myCardSDK.StartPayActivityForResult(false, myCardOrder.getAuth_code());
    }

    @Override
    public void disconnect()
    {
    }

    @Override
    public void addOrder(List<String> params, IAddPayOrderCallBack mycardAddOrderCallBack)
    {
    }

    private void handleMycardSuccessResult(final String facTradeSeq)
    {
        // The trade sequence from the result replaces the one passed to orderPay before the order
        // is handed on for notification.
        myCardOrder.setFacTradeSeq(facTradeSeq);
        MyCardPurchaseManager.sharedInstance().notifyOrder(myCardOrder, mPayCallback);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        final CollectApi collectApi = new CollectApi(mContext, mUid);
        List<String> mycardlist = null;
        LogUtils.d("requestCode:" + requestCode + "\n");
        // Any other request code, or a missing Intent, takes the cancel path, and the method
        // returns true in every case.
        if (requestCode == 9999 && data != null)
        {
            try
            {
                String result = data.getStringExtra(Config.PaySDK_Result);
                JSONObject jsonObject = new JSONObject(result);
                LogUtils.d("result:" + jsonObject.toString());
                int returnCode = jsonObject.optInt("returnCode");
                int payResult = jsonObject.optInt("payResult");
                // Success needs both returnCode 1 and payResult 3. For example, returnCode 1 with
                // payResult 0 goes to the failure branch.
                if (returnCode == 1 && payResult == 3)
                {
                    String facTradeSeq = jsonObject.optString("facTradeSeq");
                    handleMycardSuccessResult(facTradeSeq);
                    // The order must already exist from orderPay, since its order number is read
                    // here.
                    collectApi.mycardPay(myCardOrder.getOrder_no(), facTradeSeq, 1000, "handleActivityResult:user has paid money", returnCode, "", "mycard");
                } else
                {
                    // When returnMsg is absent, "mycard-fail" is what reaches both the callback
                    // and the collect event.
                    String errorMsg = jsonObject.optString("returnMsg", "mycard-fail");
                    String facTradeSeq = jsonObject.optString("facTradeSeq");
                    mycardlist = new ArrayList<String>();
                    mycardlist.add(errorMsg);
                    mPayCallback.onCallBack(mycardlist, 2, 1001, "handleActivityResult:pay_failed", -9999, errorMsg);
                    collectApi.mycardPay(myCardOrder.getOrder_no(), facTradeSeq, 1001, "handleActivityResult:pay_failed", returnCode, errorMsg, "mycard");
                }
            } catch (JSONException e)
            {
                LogUtils.printExceptionStackTrace(e);
                mycardlist = new ArrayList<String>();
                // The error message goes to the callback, but the list passed to it is empty.
                mPayCallback.onCallBack(mycardlist, 2, 1001, "handleActivityResult:json_exception", -9999, e.getMessage());
                collectApi.mycardPay(myCardOrder.getOrder_no(), null, 1001,
                        "handleActivityResult:json_exception", -9999, e.getMessage(), "mycard");
            } catch (Throwable e)
            {
                mycardlist = new ArrayList<String>();
                mPayCallback.onCallBack(mycardlist, 2, 1001, "handleActivityResult:other_exception", -9999, e.getMessage());
                LogUtils.printThrowableStackTrace(e);
            }
        } else
        {
            LogUtils.d("Mycard cancel");
            // Both null checks let this path run even when orderPay never ran, so neither the
            // callback nor the order exists yet.
            if (mPayCallback != null)
            {
                mycardlist = new ArrayList<String>();
                mPayCallback.onCallBack(mycardlist, 1, 1002,
                        "handleActivityResult:user_cancel_pay", -9999, "");
            }

            if (myCardOrder != null)
            {
                collectApi.mycardPay(myCardOrder.getOrder_no(), null, 1002,
                        "handleActivityResult:user_cancel_pay", -9999, "", "mycard");
            }
        }
        return true;
    }

    @Override
    public void orderChannelParamCheck(List<String> params, IOrderChannelParamCheckCallBack mycardOrderChannelParamCheckCallBack)
    {
    }

}
