/*
 * Reports the outcome of orderPay, passing both the channel's own result code and message and the
 * SDK's.
 */
package com.obratix.android.pay.interfaces;

import java.util.List;

public interface IOrderPayCallBack {
    /**
     * result: 0 paid, 1 cancelled by the user, anything else failed.
     */
    void onCallBack(List<String> paramList, int result, int originResultCode, String originResultMessage,
                    int sdkResultCode, String sdkResultMessage);
}
