/*
 * Stores the local login list as one serialized UNamePwdMap under the key "uname_pwd_map".
 * Removing a name reads the whole map, drops the entry and writes the whole map back.
 */
package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtils;

public class UsernameListModel extends Model {

	public UsernameListModel(Context ctx) {
		super(ctx, action, true);
	}

	public static final String action = "usernamelist";

	/**
	 * 获取本地缓存登陆列表
	 */
	public UNamePwdMap getUNameList() {
		UNamePwdMap cachable = null;
		String raw = get("uname_pwd_map");
		cachable = (UNamePwdMap) SerializeUtils.deSerialization(raw);
		// A missing or null-deserialized value gives an empty map rather than null.
		if (cachable == null) {
			cachable = new UNamePwdMap();
		}
		return cachable;
	}

	public void putUNamePwdMap(UNamePwdMap unamepwd) {
		String raw = SerializeUtils.serialize(unamepwd);
		put("uname_pwd_map", raw);
	}

	public void removeUNamePwdMapWithUname(String uname) {
		UNamePwdMap cachable = getUNameList();
		cachable.mUNamepwdMap.remove(uname);
		putUNamePwdMap(cachable);
	}
}
