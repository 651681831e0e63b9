/*
 * Holds a reply code and message; code is also a public field, which UserCenterActivity's tracking
 * call reads directly.
 */
package com.obratix.android.userinforbind.model;

/**
 * Reply of a user-centre call: code 0 is success, otherwise message says why.
 */
public class CommonResult {
    public int code;
    private String message;

    public CommonResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMesssage() {
        return message;
    }
}
