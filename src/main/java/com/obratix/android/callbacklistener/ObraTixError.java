/*
 * An immutable value holder: both fields are set once in the constructor and only read afterwards.
 */
package com.obratix.android.callbacklistener;

/**
 * Error handed to the host game: a code and a readable message.
 */
public class ObraTixError {
    private final int code;
    private final String message;

    public ObraTixError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The message is wrapped in quotes without escaping, and a null message prints as null.
        return "ObraTixError{code=" + code + ", message='" + message + "'}";
    }
}
