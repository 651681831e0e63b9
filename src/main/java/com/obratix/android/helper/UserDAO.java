/*
 * Gives one shared access point to the stored user, tourist, username-list and user-cache models.
 * getInstance creates the single instance lazily, and init must run before any other method, since
 * it builds all four models from the Context. Calling init again replaces the models. The save
 * methods turn an ObraTixAuth login result into a UserParcelable and write it through UserModel;
 * the other methods forward to the matching model.
 */
package com.obratix.android.helper;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.model.UsernameListModel;

import java.util.Map;

public class UserDAO {
	private static UserDAO mUserDao;
	private UserinfoCacheModel mUserinfoCacheModle;
	private UserModel mUserModel;
	private TouristUserModel mTouristUserModel;
	private UsernameListModel mUsernameListModel;

	private Context mContext;

	public static UserDAO getInstance() {
		if (mUserDao == null) {
			synchronized (UserDAO.class) {
				if (mUserDao == null) {
					mUserDao = new UserDAO();
				}
			}
		}
		return mUserDao;
	}

	/**
	 * Returns the singleton field, not this; they are the same object when init is reached through
	 * getInstance().
	 */
	public UserDAO init(Context context) {
		synchronized (UserDAO.class) {
			this.mContext = context;
			mUserModel = new UserModel(mContext);
			mTouristUserModel = new TouristUserModel(mContext);
			mUsernameListModel = new UsernameListModel(mContext);
			mUserinfoCacheModle = new UserinfoCacheModel(mContext);
		}
		return mUserDao;
	}

	public UserParcelable getUser() {
		return mUserModel.getUserinfo();
	}

	/**
	 * Edits the stored user instead of building a new one, so fields not touched here, such as uid
	 * and username, are kept; profile fields change only when gameSdkAuth is given.
	 */
	public void saveUserInfoWithUser(UserParcelable userParcelable, ObraTixAuth gameSdkAuth) {
		UserParcelable storedUser = mUserModel.getUserinfo();
		storedUser.access_token = userParcelable.access_token;
		storedUser.refresh_token = userParcelable.access_token;
		storedUser.expire_in = userParcelable.expire_in;
		storedUser.long_expire_in = userParcelable.long_expire_in;
		storedUser.last_login_time = BSAuthApiConifg.getSystemTime();
		if (gameSdkAuth != null) {
			storedUser.nickname = gameSdkAuth.mUName;
			storedUser.avatar = gameSdkAuth.mAvatar;
			storedUser.s_avatar = gameSdkAuth.mBig_Avatar;
		}
		mUserModel.putUserinfo(storedUser);
	}

	/**
	 * Builds a new user from a login result: empty fields of gameSdkAuth are skipped and left
	 * unset, and type is stored as the platform.
	 */
	public void saveUserInfo(ObraTixAuth gameSdkAuth, int type) {
		UserParcelable mMidUserParcelable = new UserParcelable();
		if (!TextUtils.isEmpty(gameSdkAuth.mMid)) {
			mMidUserParcelable.uid = gameSdkAuth.mMid;
		}
		if (!TextUtils.isEmpty(gameSdkAuth.mUName)) {
			mMidUserParcelable.nickname = gameSdkAuth.mUName;
		}

		if (!TextUtils.isEmpty(gameSdkAuth.mAvatar)) {
			mMidUserParcelable.avatar = gameSdkAuth.mAvatar;
		}
		if (!TextUtils.isEmpty(gameSdkAuth.mBig_Avatar)) {
			mMidUserParcelable.s_avatar = gameSdkAuth.mBig_Avatar;
		}
		if (!TextUtils.isEmpty(gameSdkAuth.third_accessKey)) {
			mMidUserParcelable.third_accessKey = gameSdkAuth.third_accessKey;
		}
		if (!TextUtils.isEmpty(gameSdkAuth.mAccessKey)) {
			mMidUserParcelable.access_token = gameSdkAuth.mAccessKey;
		}
		mMidUserParcelable.platform = type;
		mMidUserParcelable.last_login_time = BSAuthApiConifg.getSystemTime();
		// refresh_token takes third_accessKey when present, otherwise access_token.
		mMidUserParcelable.refresh_token = TextUtils.isEmpty(mMidUserParcelable.third_accessKey) ? mMidUserParcelable.access_token
				: mMidUserParcelable.third_accessKey;
		// Expiry is now plus 7200 * 72 * 30 * 1000 = 15,552,000,000; casting the first factor to
		// long keeps the product from overflowing int.
		mMidUserParcelable.expire_in = BSAuthApiConifg.getSystemTime() + (long) 7200 * 72 * 30 * 1000;
		// Username copies the nickname, which stays unset when mUName was empty.
		mMidUserParcelable.username = mMidUserParcelable.nickname;
		mUserModel.putUserinfo(mMidUserParcelable);
	}

	/**
	 * Stores an account login; a non-numeric mExpires or mLongExpires makes Long.valueOf throw
	 * NumberFormatException, and then nothing is saved.
	 */
	public void saveUserInfo(ObraTixAuth gameSdkAuth, String username, String password) {
		UserParcelable userParcelable = new UserParcelable();
		if (!TextUtils.isEmpty(gameSdkAuth.mMid)) {
			userParcelable.uid = gameSdkAuth.mMid;
		}
		if (username != null) {
			userParcelable.username = username;
		}
		if (gameSdkAuth.mUName != null) {
			userParcelable.nickname = gameSdkAuth.mUName;
		}
		userParcelable.access_token = gameSdkAuth.mAccessKey;
		userParcelable.refresh_token = gameSdkAuth.mAccessKey;
		if (!TextUtils.isEmpty(gameSdkAuth.mExpires)) {
			userParcelable.expire_in = Long.valueOf(gameSdkAuth.mExpires);
		}
		if (!TextUtils.isEmpty(gameSdkAuth.mLongExpires)) {
			userParcelable.long_expire_in = Long.valueOf(gameSdkAuth.mLongExpires);
		}
		userParcelable.avatar = gameSdkAuth.mAvatar;
		userParcelable.s_avatar = gameSdkAuth.mBig_Avatar;
		if (password != null) {
			// The same password is written to both original_password and password.
			userParcelable.original_password = password;
			userParcelable.password = password;
		}
		userParcelable.last_login_time = BSAuthApiConifg.getSystemTime();
		mUserModel.putUserinfo(userParcelable);
	}

	public void clearAllUserinfo() {
		mUserModel.clear();
	}

	public void clearAllTouristInfo() {
		mTouristUserModel.clear();
	}

	public TouristUserParceable getTouristUserParceable() {
		return mTouristUserModel.getTouristUserinfo();
	}

	public Map<String, String> getUNamePwdMap() {
		// Reads the list from mUsernameListModel on every call and returns its name-to-password
		// map.
		return mUsernameListModel.getUNameList().mUNamepwdMap;
	}

	public void clearAllUnamePwd() {
		mUsernameListModel.clear();
	}

	public void removeUNamePwdMapWithUname(String uname) {
		mUsernameListModel.removeUNamePwdMapWithUname(uname);
	}

	public void saveUserCacheWithUid(UserParcelable userParcelable, ObraTixAuth gameSdkAuth) {
		mUserinfoCacheModle.saveUserCacheWithUid(userParcelable, gameSdkAuth);
	}

	public void saveUserCacheWithUname(UserParcelable userParcelable, ObraTixAuth gameSdkAuth) {
		mUserinfoCacheModle.saveUserCacheWithUname(userParcelable, gameSdkAuth);
	}

	public void clearAllUserinfoCache() {
		mUserinfoCacheModle.clear();
	}
}
