// Stand-in for the Facebook SDK's LoginResult: what a successful sign-in hands to onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Carries only the token, without the SDK's sets of granted and denied permissions.
 */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
