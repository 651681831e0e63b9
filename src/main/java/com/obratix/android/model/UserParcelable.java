/*
 * Holds the stored account session as public fields that callers read and write directly. clone
 * returns an independent copy, and toString masks each password field, both tokens and the
 * third-party key through hide before they reach a log.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * The stored account. Kept as a Java-serialized string by UserModel and inside UserinfoCache, so
 * the serialVersionUID must stay fixed.
 */
public class UserParcelable implements Serializable, Cloneable {
    private static final long serialVersionUID = 2592036008177508492L;

    public String uid;
    public String username;
    public String nickname;
    public String password;
    public String original_password;
    // "true" or "false"
    public String remember_passwrod;
    public String access_token;
    public String refresh_token;
    public String third_accessKey;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public String avatar;
    public String s_avatar;
    // 0 account, 1 Google, 2 Facebook, 4 Apple
    public int platform;
    // "true" or "false"; null is read as "true" by ObraTixAuth
    public String activation;

    public UserParcelable() {
    }

    /**
     * Field-by-field copy; every field is a primitive or an immutable String.
     */
    @Override
    public UserParcelable clone() {
        try {
            return (UserParcelable) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable because the class implements Cloneable, hence an AssertionError instead
            // of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Tokens and passwords are shown only as "***" when set.
     */
    @Override
    public String toString() {
        return "UserParcelable{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", password=" + hide(password) +
                ", original_password=" + hide(original_password) +
                ", remember_passwrod='" + remember_passwrod + '\'' +
                ", access_token=" + hide(access_token) +
                ", refresh_token=" + hide(refresh_token) +
                ", third_accessKey=" + hide(third_accessKey) +
                ", expire_in=" + expire_in +
                ", long_expire_in=" + long_expire_in +
                ", last_login_time=" + last_login_time +
                ", avatar='" + avatar + '\'' +
                ", s_avatar='" + s_avatar + '\'' +
                ", platform=" + platform +
                ", activation='" + activation + '\'' +
                '}';
    }

    /**
     * Keeps null as null and turns anything else, even an empty string, into "***", so a log tells
     * set from unset without showing the value: hide(null) gives null, hide("abc") gives "***".
     * Package-private so TouristUserParceable can use it too.
     */
    static String hide(String secret) {
        return secret != null ? "***" : null;
    }
}
