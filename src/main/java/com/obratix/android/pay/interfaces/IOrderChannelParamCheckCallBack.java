/*
 * Callback type taken by orderChannelParamCheck; it declares no methods.
 */
package com.obratix.android.pay.interfaces;

public interface IOrderChannelParamCheckCallBack {
}
