// Stand-in for Google sign-in's GoogleSignIn: makes the client and reads the sign-in result. The
// result is a failed Task (ApiException 12501, cancelled) unless its Intent carries an account
// (GoogleSignInAccount.EXTRA_ID and EXTRA_SERVER_AUTH_CODE, put there only by a test's own call).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Reads only the stub's own extras; a missing one always fails with 12501, never with any
        // other status.
        String id = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
        String code = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE);
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(code)) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.forResult(new GoogleSignInAccount(id, code));
    }
}
