/*
 * Supplies a per-install key through a lazily created singleton. getKey returns the in-memory
 * value, else the one stored in shared preferences, else the Android ID, else a random UUID, and
 * saves any newly chosen value back to preferences. removeKey clears both memory and storage, so
 * the next getKey chooses again.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

public class KeyUtils {

    public static final String SECURE_KEY = "secure_key";
    public static final String KEY_STORE = "";
    private static volatile KeyUtils sInstance;

    private Context mContext;
    private String KEY;
    public SharedPreferences key_preferences;

    public KeyUtils() {

    }

    /**
     * Keeps the application context so the long-lived singleton does not hold on to an activity.
     */
    public KeyUtils(Context context) {
        mContext = context.getApplicationContext();
        key_preferences = mContext.getSharedPreferences(new String(Base64.decode(KEY_STORE,Base64.DEFAULT)),
                Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates one instance; only the context passed
     * on the first call is ever used.
     */
    public static KeyUtils getsInstance(Context context) {
        if (null == sInstance) {
            synchronized (KeyUtils.class) {
                if (null == sInstance) {
                    sInstance = new KeyUtils(context);
                }
            }
        }
        return sInstance;
    }

    public String getKey() {
        if (!TextUtils.isEmpty(KEY)) {
            return KEY;
        }
        KEY = getKeyFromSP();
        if (!TextUtils.isEmpty(KEY)) {
            return KEY;
        }
        KEY = getAndroidId();
        if (!TextUtils.isEmpty(KEY)) {
            reSaveKey(KEY);
            return KEY;
        }
        KEY = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(KEY)) {
            reSaveKey(KEY);
            return KEY;
        }
        return null;
    }

    public String getKeyFromSP() {
        return key_preferences.getString(SECURE_KEY, "");
    }

    public String getAndroidId() {
        String android_id = null;
        try {
            // Any exception leaves the result null, and getKey then moves on to a random UUID.
            android_id = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
        }
        return android_id;
    }

    public void reSaveKey(String key){
        // commit writes synchronously and blocks until the value is stored.
        key_preferences.edit().putString(SECURE_KEY,key).commit();
    }

    public  void removeKey(){
        KEY="";
        key_preferences.edit().remove(SECURE_KEY).commit();
    }
}
