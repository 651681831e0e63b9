/*
 * Contract a pay channel implements: paying for and adding orders from string parameter lists with
 * callbacks, checking channel parameters, forwarding activity results and disconnecting.
 */
package com.obratix.android.pay.interfaces;

import android.content.Intent;

import java.util.List;

/**
 * A pay channel; ForeignPayActivity loads the implementation (MPay) by name.
 */
public interface IFgoGamePay {
    void orderPay(List<String> params, IOrderPayCallBack callBack);

    void disconnect();

    void addOrder(List<String> params, IAddPayOrderCallBack callBack);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void orderChannelParamCheck(List<String> params, IOrderChannelParamCheckCallBack callBack);
}
