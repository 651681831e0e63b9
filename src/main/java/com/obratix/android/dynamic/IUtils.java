/*
 * Groups the stored-account and tourist login checks, logout of each, a password rule check, a
 * connectivity check and a size conversion; the tourist check is overloaded to take either a
 * Context or a tourist record directly.
 */
package com.obratix.android.dynamic;

import android.content.Context;

import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;

/**
 * The login-state and network helpers reached through ObraTixLoader.utils.
 */
public interface IUtils {
	UserParcelable getUserParcelable(Context context);

	boolean isConnectingToInternet(Context context);

	boolean checkPassword(String password);

	boolean checkIsLogined(Context context);

	boolean checkIsTouristLogined(Context context);

	boolean checkIsTouristLogined(TouristUserParceable tourist);

	int checkLoginedStatus(Context context);

	int checkTouristLoginedStatus(Context context);

	void loginoutUser(Context context);

	void loginoutTourist(Context context);

	float getRawSize(Context c, int unit, float size);
}
