// Stand-in for the Facebook SDK's AccessToken: a signed-in user's id and token, and the current
// one. A sign-in result Intent carries an account under EXTRA_USER_ID and EXTRA_TOKEN; only a
// test's own call puts them there (the stand-in sign-in screen never does).
package com.facebook;

public final class AccessToken {

    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.stub.extra.TOKEN";

    private static volatile AccessToken current;

    private final String userId;
    private final String token;

    public AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /** A stand-in token does not expire. */
    public boolean isExpired() {
        return false;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
