package com.obratix.android.login.interfaces;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * One third-party sign-in (Google, Facebook, Apple) as the login screen drives it.
 */
public interface IFgoGameLogin {

    /** Prepares the platform's SDK for this activity. */
    void init(FragmentActivity activity);

    /** Makes a click on the view start this sign-in. */
    void bindLogin(View view);

    /** True when the activity result belonged to this sign-in and has been handled. */
    boolean handleLoginResult(int requestCode, int resultCode, Intent data);

    /** Signs the platform's account out. */
    void signOut();
}
