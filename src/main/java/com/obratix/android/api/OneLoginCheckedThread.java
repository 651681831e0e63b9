/*
 * A polling thread built on CheckedThread. run() sleeps, then calls check(), which renews the
 * token, fetches the profile with the new key and saves both. It stops on success, on a refusal
 * code, on an interrupt, or when isLoop is cleared. Subclasses change only renewAndSave().
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Started when a stored account logged in while the server could not be reached. Every
 * SLEEP_TIME it tries to renew the session; once the server answers, the renewed session is saved
 * and the check ends, and a token the server refuses ends it with onAccountInvalid().
 */
public class OneLoginCheckedThread extends CheckedThread {

    public OneLoginCheckedThread(Context context, UserParcelable user) {
        super(context, user);
    }

    /**
     * For tourist subclasses, which renew mTouristUser instead of mUser.
     */
    protected OneLoginCheckedThread(Context context, TouristUserParceable touristUser) {
        super(context, touristUser);
    }

    @Override
    public void run() {
        while (isLoop) {
            try {
                // The sleep comes first, so the first attempt happens one SLEEP_TIME after start.
                sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                // An interrupt ends the thread without another attempt.
                return;
            }
            // isLoop is read again after waking, so clearing it during the sleep stops the thread
            // before any request is made.
            if (!isLoop || check()) {
                return;
            }
        }
    }

    /**
     * One renewal. True when it settled: the session was renewed and saved, or the server refused
     * the token and onAccountInvalid() was called; false while the server can't be reached.
     */
    public boolean check() {
        try {
            renewAndSave();
            return true;
        } catch (ObraTixExceptionCode e) {
            if (isRefused(e)) {
                onAccountInvalid();
                return true;
            }
            // Any other server code counts like a network failure and is retried on the next
            // round.
            return false;
        } catch (HttpException | IOException e) {
            return false;
        }
    }

    protected void renewAndSave() throws ObraTixExceptionCode, HttpException, IOException {
        saveUserInfo(mUser, renew(mUser.access_token));
    }

    /**
     * A renewed session with its name and avatars.
     */
    protected ObraTixAuth renew(String accessToken) throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = ObraTixLoader.authApi.callRenewToken(mContext, accessToken);
        // The profile is fetched with the new key; if either call throws, nothing is saved and
        // check() decides whether to retry.
        auth.mergeMyInfo(ObraTixLoader.authApi.callGetMyInfo(mContext, "", auth.mAccessKey, "", "", 0, "", 2, null));
        return auth;
    }

    /**
     * The codes with which the server refuses a session token.
     */
    protected static boolean isRefused(ObraTixExceptionCode e) {
        return e.mCode == ObraTixExceptionCode.E_ACCOUNT_IS_NOT_LOGIN || e.mCode == ObraTixExceptionCode.E_CODE_TOKEN_ERROR;
    }
}
