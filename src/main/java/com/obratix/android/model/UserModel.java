/*
 * Stores the logged-in user as one serialized UserParcelable under "user" in the "login" store.
 * getUserinfo returns a new empty UserParcelable rather than null when nothing deserializes.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtils;

public class UserModel extends Model {
    public static final String action = "login";

    public UserModel(Context c) {
        super(c, action, false);
    }

    public UserParcelable getUserinfo() {
        String result = get("user");
        UserParcelable userinfo = (UserParcelable) SerializeUtils.deSerialization(result);
        if (userinfo == null) {
            userinfo = new UserParcelable();
        }
        return userinfo;
    }

    public void putUserinfo(UserParcelable userinfo) {
        put("user", SerializeUtils.serialize(userinfo));
    }
}
