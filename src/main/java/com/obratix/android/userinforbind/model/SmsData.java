/*
 * Adds the SMS ticket to a CommonResult; the ticket stays null until setSmsTicket, so error
 * replies carry none.
 */
package com.obratix.android.userinforbind.model;

/**
 * Reply of an SMS send: the ticket identifies the sent code in the bind and reset calls.
 */
public class SmsData extends CommonResult {
    public String smsTicket;

    public SmsData(int code, String message) {
        super(code, message);
    }

    public String getSmsTicket() {
        return smsTicket;
    }

    public void setSmsTicket(String smsTicket) {
        this.smsTicket = smsTicket;
    }
}
