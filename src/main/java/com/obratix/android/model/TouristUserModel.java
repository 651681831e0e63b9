/*
 * Stores the tourist user in the "TouristLogin" store and mirrors it to the shared backup store
 * under "tourist". Reads try the primary copy, then the backup, then a new empty
 * TouristUserParceable, so getTouristUserinfo never returns null.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtils;

public class TouristUserModel extends Model {
    public static final String action = "TouristLogin";

    public TouristUserModel(Context c) {
        super(c, action, false);
    }

    private static final String indentification = "tourist";

    public TouristUserParceable getTouristUserinfo() {
        String result = get("tourist_user");
        TouristUserParceable userinfo = (TouristUserParceable) SerializeUtils.deSerialization(result);
        if (userinfo == null) {
            result = getTouristBackup(indentification);
            userinfo = (TouristUserParceable) SerializeUtils.deSerialization(result);
            if (userinfo == null) {
                userinfo = new TouristUserParceable();
            }
        }
        return userinfo;
    }

    /**
     * Both stores get the same serialized string, so the backup answers when the primary entry is
     * missing or unreadable.
     */
    public void putTouristUserinfo(TouristUserParceable userinfo) {
        String save_str = SerializeUtils.serialize(userinfo);
        put("tourist_user", save_str);
        putTouristBackup(indentification, save_str);
    }
}
