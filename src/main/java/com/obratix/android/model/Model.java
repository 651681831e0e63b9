/*
 * Abstract base for the SDK's encrypted key-value stores. Each subclass names its own
 * SecurePreferences file through model_path, encrypted with CoreModel.key. Every instance also
 * opens a second store at a path taken from FGOTW_ACCESS_TOKEN, keyed by this package's name,
 * which the tourist-backup methods use.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.obratix.android.utils.KeyUtils;
import com.obratix.android.utils.SecurePreferences;

public abstract class Model {
    private SecurePreferences preferences;
    public static final String FGOTW_ACCESS_TOKEN = "YmdudO1pY5Xlx2PktK1lOM1=";
    private SecurePreferences token_preferences;
    private String token_secure_key;

    /**
     * If setup fails, the constructor throws IllegalStateException with the cause.
     */
    public Model(Context context, String model_path, boolean encryptKeys) {
        // Both stores are opened with the application context rather than the one passed in.
        Context mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(token_secure_key))
            token_secure_key = Model.class.getPackage().getName();
        try {
            if (TextUtils.isEmpty(CoreModel.key))
                CoreModel.key = KeyUtils.getsInstance(mContext).getKey();
            preferences = new SecurePreferences(mContext, model_path, CoreModel.key, encryptKeys);
            if (token_preferences == null) {
                String token_path = new String(Base64.decode(FGOTW_ACCESS_TOKEN, Base64.DEFAULT));
                token_preferences =
                        new SecurePreferences(mContext, token_path, token_secure_key, true);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        preferences.put(key, value);
    }

    public String get(String key) {
        return preferences.getString(key);
    }

    public void remove(String key) {
        preferences.removeValue(key);
    }

    public void clear() {
        preferences.clear();
    }

    /**
     * Writes go to the second store, which every instance opens with the same path and key, so all
     * subclasses share these entries and clearTouristBackupData wipes them for all.
     */
    public void putTouristBackup(String key, String value) {
        token_preferences.put(key, value);
    }

    public String getTouristBackup(String key) {
        return token_preferences.getString(key);
    }

    public void clearTouristBackupData() {
        token_preferences.clear();
    }
}
