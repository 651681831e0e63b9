/*
 * Immutable-by-convention result of one MyCardNotifyResult attempt: state holds one of the three
 * Notify_ constants, status the raw server value, message the error text or "OK".
 */
package com.obratix.android.pay.model;

public class MyCardNotifyResult {
    public static final int Notify_Success = 0;
    public static final int Notify_Failed = 1;
    public static final int Notify_Retry = 2;
    public int state;
    public String message;
    public int status;


    public MyCardNotifyResult(int state, String message, int status) {
        this.state = state;
        this.message = message;
        this.status = status;
    }
}
