// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in user's id and server auth
// code. A sign-in result Intent carries an account under EXTRA_ID and EXTRA_SERVER_AUTH_CODE;
// only a test's own call puts them there (the stand-in sign-in screen never does).
package com.google.android.gms.auth.api.signin;

/**
 * Holds only an id and an auth code, without the library's e-mail, name or ID token.
 */
public final class GoogleSignInAccount {

    public static final String EXTRA_ID = "com.google.android.gms.stub.extra.ACCOUNT_ID";
    public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.stub.extra.SERVER_AUTH_CODE";

    private final String id;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
