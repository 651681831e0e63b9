/*
 * Saves a SharedPreferences editor through apply, which writes asynchronously and reports no
 * success, unlike commit.
 */
package com.obratix.android.api.hotfix;

import android.content.SharedPreferences;

/**
 * SharePreference委托类。
 */
public class SharePreferenceDelegate {

    /**
     * 对传递进来的Editor对象进行apply。
     */
    public static final void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
