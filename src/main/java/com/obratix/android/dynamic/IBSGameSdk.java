/*
 * Account calls report through a CallbackListener and pay through an OrderCallbackListener. The
 * user centre needs the Activity it opens from. setAccountListener registers who is told about
 * invalidated accounts.
 */
package com.obratix.android.dynamic;

import android.app.Activity;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

/**
 * What the game calls on the SDK instance.
 */
public interface IBSGameSdk {
	void login(CallbackListener listener);

	void destroyUser(CallbackListener listener);

	void showUserCenterView(Activity context);

	void logout(CallbackListener listener);

	/**
	 * fee and game_money are plain ints; the result comes back through the listener's order-id
	 * methods.
	 */
	void pay(String uid, String username, String role, String serverId, int fee, int game_money, String order_id,
			String description, String attach, String callback, String currency, OrderCallbackListener listener);

	void isLogin(CallbackListener listener);

	void getUserInfo(CallbackListener listener);

	void setAccountListener(AccountCallBackListener accountCallBack);

	void createRole(String role, String role_id);
}
