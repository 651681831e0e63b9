/*
 * Serializable pair of the reset-password switch state and its page url; both fields are public
 * and mutable, and the constructor sets them once.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * Reset-password switch: state "0" resets in the SDK's own form, otherwise through the web page
 * at url.
 */
public class ResetPwSwitchModel implements Serializable {
    private static final long serialVersionUID = 7518547776264925128L;
    public String state;
    public String url;

    public ResetPwSwitchModel(String state, String url) {
        this.state = state;
        this.url = url;
    }
}
