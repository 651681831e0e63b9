/*
 * Gives LoginTask's offline password-login path a constructor that matches its arguments; timing,
 * renewal and invalidation all come unchanged from OneLoginCheckedThread.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.model.UserParcelable;

/**
 * The check of a password login answered from the user cache while offline: the cached user's
 * session is renewed as in OneLoginCheckedThread. The uid and token the device held before are
 * passed by LoginTask but not needed for that.
 */
public class LoginCheckedThread extends OneLoginCheckedThread {

    public LoginCheckedThread(Context context, UserParcelable usercache, String uid, String accessKey) {
        super(context, usercache);
    }
}
