/*
 * Renews the tourist session instead of the account session, with the retry and invalidation rules
 * inherited from OneLoginCheckedThread.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.model.TouristUserParceable;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The tourist's check after an offline auto-login, as OneLoginCheckedThread does for accounts.
 */
public class TouristLoginCheckedThread extends OneLoginCheckedThread {

    public TouristLoginCheckedThread(Context context, TouristUserParceable touristUser) {
        super(context, touristUser);
    }

    @Override
    protected void renewAndSave() throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = renew(mTouristUser.access_token);
        // The tourist record is updated before saving, so the saved copy carries the new key. Both
        // tokens get the same new key, and if renew() throws the record is left unchanged.
        mTouristUser.access_token = auth.mAccessKey;
        mTouristUser.refresh_token = auth.mAccessKey;
        mTouristUser.expire_in = Long.valueOf(auth.mExpires);
        saveTouristinfo(mTouristUser, auth);
    }
}
