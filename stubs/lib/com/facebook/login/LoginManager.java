// Stand-in for the Facebook SDK's LoginManager: sign-in starts the stand-in screen
// (FacebookActivity) for a result. The result answers onCancel() unless its Intent carries an
// account (AccessToken.EXTRA_USER_ID and EXTRA_TOKEN, put there only by a test's own call); then
// that account becomes the current AccessToken and onSuccess receives it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xFB00;
    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    /** The permissions are not checked: the stand-in grants what it is asked. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only clears the current token, unlike the SDK, which also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Used by CallbackManager.onActivityResult. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = callbacks.get(callbackManager);
        }
        if (callback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(AccessToken.EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(AccessToken.EXTRA_TOKEN);
        // resultCode is never read: the two extras alone choose onSuccess or onCancel, so onError
        // is never called here, unlike the SDK.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            callback.onCancel();
            return true;
        }
        AccessToken accessToken = new AccessToken(userId, token);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
