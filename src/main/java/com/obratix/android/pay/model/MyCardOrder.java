/*
 * Serializable bean for one MyCard order, with plain getters and setters and a no-argument
 * constructor. MyCardPurchaseThread sends uid and facTradeSeq in its notify and logs order_no.
 * Renaming a field makes orders already stored read back without that field's value.
 */
package com.obratix.android.pay.model;

import java.io.Serializable;

/**
 * A MyCard order. Unsettled orders are kept as a serialized list by MyCardPurchasePreference, so
 * the serialVersionUID must stay fixed.
 */
public class MyCardOrder implements Serializable {
    private static final long serialVersionUID = 5521621091003129427L;
    private String order_no;
    private String auth_code;
    private String uid;
    private String facTradeSeq;

    public MyCardOrder() {
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFacTradeSeq() {
        return facTradeSeq;
    }

    public void setFacTradeSeq(String facTradeSeq) {
        this.facTradeSeq = facTradeSeq;
    }
}
