/*
 * Serializable holder for saved logins. The LinkedHashMap keeps first-save order, and saving an
 * existing username again replaces its password without moving it.
 */
package com.obratix.android.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved logins, username to password, in the order they were saved.
 */
public class UNamePwdMap implements Serializable {
    private static final long serialVersionUID = 5353887287560883888L;
    public Map<String, String> mUNamepwdMap = new LinkedHashMap<String, String>();

    public UNamePwdMap() {
    }
}
