/*
 * Keeps saved user login records in one serialized value under the key "userinfo_cache", read and
 * written through the Model base class. The stored UserinfoCache holds two maps, one keyed by
 * username and one by uid. Every save or remove reads the whole cache, changes one map and writes
 * the whole cache back. Both save methods first copy tokens, expiry times, avatars and a login
 * time from the auth result into the user before storing it.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.utils.SerializeUtils;

public class UserinfoCacheModel extends Model {

	public UserinfoCacheModel(Context ctx) {
		super(ctx, action, false);
	}

	public static final String action = "userinfoCache";

	/**
	 * 获取已缓存的UserParcelable
	 */
	public UserinfoCache getUserinfoCache() {
		UserinfoCache cachable = null;
		String raw = get("userinfo_cache");
		cachable = (UserinfoCache) SerializeUtils.deSerialization(raw);
		// When nothing is stored yet, or deserialization gives null, callers get an empty cache,
		// so they can edit its maps without a null check.
		if (cachable == null) {
			cachable = new UserinfoCache();
		}
		return cachable;
	}

	public void putUserinfoCache(UserinfoCache modelMap) {
		String raw = SerializeUtils.serialize(modelMap);
		put("userinfo_cache", raw);
	}

	public void removeCacheWithUname(String uname, UserParcelable mUser) {
		UserinfoCache cachable = getUserinfoCache();
		cachable.mUserinfoList.remove(mUser.username);
		putUserinfoCache(cachable);
	}

	public void removeCacheWithUid(String uid, UserParcelable mUser) {
		UserinfoCache cachable = getUserinfoCache();
		cachable.mUserinfoUidList.remove(uid);
		putUserinfoCache(cachable);
	}

	public void saveUserCacheWithUname(UserParcelable mUser, ObraTixAuth authData) {
		mUser.access_token = authData.mAccessKey;
		mUser.uid = authData.mMid;
		mUser.refresh_token = authData.mAccessKey;
		if (!TextUtils.isEmpty(authData.mExpires)) {
			// An empty expiry string leaves the user's earlier value in place; a non-numeric one
			// makes Long.valueOf throw NumberFormatException before anything is cached.
			mUser.expire_in = Long.valueOf(authData.mExpires);
		}
		if (!TextUtils.isEmpty(authData.mLongExpires)) {
			mUser.long_expire_in = Long.valueOf(authData.mLongExpires);
		}
		mUser.avatar = authData.mAvatar;
		mUser.s_avatar = authData.mBig_Avatar;
		mUser.last_login_time = BSAuthApiConifg.getSystemTime();
		UserinfoCache cachable = getUserinfoCache();
		// Map put replaces any record already saved under the same username, so each username
		// keeps only its latest login.
		cachable.mUserinfoList.put(mUser.username, mUser);
		putUserinfoCache(cachable);
	}

	public void saveUserCacheWithUid(UserParcelable mUser, ObraTixAuth authData) {
		mUser.access_token = authData.mAccessKey;
		mUser.refresh_token = authData.mAccessKey;
		if (!TextUtils.isEmpty(authData.mExpires)) {
			mUser.expire_in = Long.valueOf(authData.mExpires);
		}
		if (!TextUtils.isEmpty(authData.mLongExpires)) {
			mUser.long_expire_in = Long.valueOf(authData.mLongExpires);
		}
		mUser.avatar = authData.mAvatar;
		mUser.s_avatar = authData.mBig_Avatar;
		mUser.last_login_time = BSAuthApiConifg.getSystemTime();
		UserinfoCache cachable = getUserinfoCache();
		// The uid is keyed by its string form, which matches the String key that
		// removeCacheWithUid removes.
		cachable.mUserinfoUidList.put(String.valueOf(mUser.uid), mUser);
		putUserinfoCache(cachable);
	}
}
