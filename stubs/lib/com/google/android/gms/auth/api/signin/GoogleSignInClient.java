// Stand-in for Google sign-in's GoogleSignInClient: its sign-in Intent opens the stand-in
// sign-in screen (GoogleSignInActivity), which answers cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        // The options never reach the sign-in screen, so their scopes and server auth code have no
        // effect here.
        return new Intent(activity, GoogleSignInActivity.class);
    }

    /** The stand-in keeps no signed-in session, so there is nothing to end. */
    public void signOut() {
        Log.i("GoogleSignInClient", "signOut");
    }
}
