/*
 * Abstract worker thread that holds a cloned copy of either a logged-in user or a tourist user and
 * writes refreshed login data back to that account's stored record. The constructor chosen decides
 * which storage model exists: the user constructor sets model and mUserinfoCacheModel, the tourist
 * constructor sets mTouristUserModel, and the other fields stay null. The save methods read the
 * stored record, overwrite token, expiry and profile fields, and store it again. onAccountInvalid
 * hands the account callback to the main thread, and dismiss clears isLoop, the flag a run loop
 * can poll.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obratix.android.ObraTix;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;

public abstract class CheckedThread extends Thread {

    /**
     * Starts true and is cleared only by dismiss, and only while the thread is alive.
     */
    public boolean isLoop = true;
    protected Context mContext;
    protected UserParcelable mUser;
    protected UserModel model;
    protected CollectApi collectApi;

    protected TouristUserParceable mTouristUser;
    protected TouristUserModel mTouristUserModel;

    protected UserinfoCacheModel mUserinfoCacheModel;
    public Handler mDelivery;
    /**
     * 60 × 1000 = 60000.
     */
    public final long SLEEP_TIME = 60 * 1000;
    protected String check = "1";

    public CheckedThread(Context context, UserParcelable user) {
        mContext = context;
        mUser = user.clone();
        // Only this constructor creates model, so saveUserInfo and saveUserInfoWithUser need a
        // thread built with a UserParcelable.
        model = new UserModel(context);
        mUserinfoCacheModel = new UserinfoCacheModel(context);
        // Bound to the main looper, so runnables posted here run on the main thread rather than on
        // this worker thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public CheckedThread(Context context, TouristUserParceable touristUser){
        mContext = context;
        mTouristUser = touristUser.clone();
        // Only this constructor creates mTouristUserModel, so saveTouristinfo needs a thread built
        // with a TouristUserParceable.
        mTouristUserModel = new TouristUserModel(context);
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Overwrites tokens and expiry on the stored tourist record and marks it logged in at the
     * current time. Nickname and avatars are written, both as separate keys and on the record,
     * only when obraTixAuth is non-null.
     */
    protected void saveTouristinfo(TouristUserParceable saveTourist, ObraTixAuth obraTixAuth){
        // Reads the stored record first so that fields this method does not set keep their stored
        // values.
        TouristUserParceable newTouristUser = mTouristUserModel.getTouristUserinfo();
        newTouristUser.access_token = saveTourist.access_token;
        newTouristUser.refresh_token = saveTourist.refresh_token;
        newTouristUser.expire_in = saveTourist.expire_in;

        newTouristUser.last_login_time = BSAuthApiConifg.getSystemTime();
        newTouristUser.is_login = true;

        if(obraTixAuth!=null){
            mTouristUserModel.put("nickname", obraTixAuth.mUName);
            mTouristUserModel.put("avatar", obraTixAuth.mAvatar);
            mTouristUserModel.put("s_avatar", obraTixAuth.mBig_Avatar);

            newTouristUser.nickname = obraTixAuth.mUName;
            newTouristUser.avatar = obraTixAuth.mAvatar;
            newTouristUser.s_avatar = obraTixAuth.mBig_Avatar;
        }
        mTouristUserModel.putTouristUserinfo(newTouristUser);

    }

    /**
     * Token fields come from newUser and profile fields from auth, the latter only when auth is
     * non-null.
     */
    protected void saveUserInfoWithUser(UserParcelable newUser,ObraTixAuth auth){
        //如果 uid 不相同
        UserParcelable oldUser = model.getUserinfo();
        // Skips the write when the stored record now belongs to another account: if the stored uid
        // is "2" and this thread was built for uid "1", nothing is written.
        if (!TextUtils.equals(oldUser.uid, mUser.uid)) {
            return;
        }else{
            oldUser.access_token = newUser.access_token;
            oldUser.refresh_token = newUser.access_token;
            oldUser.third_accessKey = newUser.third_accessKey;
            oldUser.expire_in = newUser.expire_in;
            oldUser.last_login_time = BSAuthApiConifg.getSystemTime();

            if(auth!=null){
                oldUser.nickname = auth.mUName;
                oldUser.avatar = auth.mAvatar;
                oldUser.s_avatar = auth.mBig_Avatar;
            }
        }

        model.putUserinfo(oldUser);
    }

    /**
     * Same uid guard as saveUserInfoWithUser. obraTixAuth must be non-null. username and
     * nickname are only overwritten with non-null values, while avatars are always overwritten,
     * even with null.
     */
    public void saveUserInfo(UserParcelable newUser, ObraTixAuth obraTixAuth) {
        //如果 uid 不相同
        UserParcelable oldUser = model.getUserinfo();
        if (!TextUtils.equals(oldUser.uid, mUser.uid)) {
            return;
        }


        // Runs only after the guard, so the uid written may differ from mUser.uid only if newUser
        // carries another one.
        oldUser.uid = newUser.uid;

        if (newUser.username != null) {
            oldUser.username = newUser.username;
        }
        if (obraTixAuth.mUName != null) {
            oldUser.nickname = obraTixAuth.mUName;

        }

        // Tokens come from obraTixAuth here, not from newUser.
        oldUser.access_token = obraTixAuth.mAccessKey;
        oldUser.refresh_token = obraTixAuth.mAccessKey;
        oldUser.expire_in = Long.valueOf(obraTixAuth.mExpires);
        oldUser.long_expire_in = Long.valueOf(obraTixAuth.mLongExpires);

        oldUser.avatar = obraTixAuth.mAvatar;
        oldUser.s_avatar = obraTixAuth.mBig_Avatar;

        oldUser.last_login_time = BSAuthApiConifg.getSystemTime();

        model.putUserinfo(oldUser);
    }

    public void onAccountInvalid() {
        // With no account callback registered, nothing is posted and the call is silent.
        if (null == mDelivery || null == ObraTix.getInstance().mAccountCallBack) {
            return;
        }

        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                ObraTix.getInstance().mAccountCallBack.onAccountInvalid();
            }
        });
    }

    public void dismiss() {
            // Before start() or after run() ends, isAlive() is false and isLoop keeps its value.
            if (this.isAlive()) {
                isLoop = false;
            }
    }


}
