/*
 * Holds the stored tourist session as plain public fields that callers read and write directly.
 * clone gives an independent copy that can be changed without touching the stored one, and
 * toString masks both tokens through UserParcelable.hide for logging.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * The stored tourist account, kept as a Java-serialized string by TouristUserModel, so the
 * serialVersionUID must stay fixed.
 */
public class TouristUserParceable implements Serializable, Cloneable {
    private static final long serialVersionUID = 2861937134682736940L;

    // 0 means no tourist
    public int uid;
    public String nickname;
    public String access_token;
    public String refresh_token;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public boolean is_login;
    public String avatar;
    public String s_avatar;
    // "true" or "false"; null is read as "true" by ObraTixAuth
    public String activation;

    public TouristUserParceable() {
    }

    @Override
    public TouristUserParceable clone() {
        try {
            // Object.clone copies every field; they are primitives or immutable Strings, so this
            // shallow copy shares nothing mutable with the original.
            return (TouristUserParceable) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable, so it becomes an error rather than
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Tokens are shown only as "***" when set.
     */
    @Override
    public String toString() {
        return "TouristUserParceable{" +
                "uid=" + uid +
                ", nickname='" + nickname + '\'' +
                ", access_token=" + UserParcelable.hide(access_token) +
                ", refresh_token=" + UserParcelable.hide(refresh_token) +
                ", expire_in=" + expire_in +
                ", long_expire_in=" + long_expire_in +
                ", last_login_time=" + last_login_time +
                ", is_login=" + is_login +
                ", avatar='" + avatar + '\'' +
                ", s_avatar='" + s_avatar + '\'' +
                ", activation='" + activation + '\'' +
                '}';
    }
}
