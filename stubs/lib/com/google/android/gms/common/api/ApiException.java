// Stand-in for Google Play services' ApiException: a failed call with its status code (the
// message is the code, e.g. "12501" for a cancelled sign-in).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    /**
     * Takes a bare code and offers no getStatusCode, unlike the library's Status-based
     * ApiException.
     */
    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
    }
}
