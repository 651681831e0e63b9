// Stand-in for Google Play services' Scopes: the names of the sign-in scopes the SDK asks for.
package com.google.android.gms.common;

public final class Scopes {
    public static final String EMAIL = "email";
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
