/*
 * Bridges blocking SDK calls to Android screens. doLogin, doReg, destroyUser and the loading
 * actions each start a screen and block the calling thread until answer() supplies a reply for the
 * same pid. Screens that hand off pass the pid along through intentLogReg4Welcome,
 * intentWelcome4LogReg or intentTorist4LogReg, so one wait covers the whole chain. Both maps are
 * static, shared by all instances and keyed by the calling pid.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.activity.DestroyUserActivity;
import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.ResetPwSwitchModel;
import com.obratix.android.model.ResetPwSwitchPreference;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the SDK's screens for ObraTix's calls. A blocking call starts its screen with "CallingPid"
 * and waits on lockMap[pid] until the screen has put its reply in resultMap[pid] and notified;
 * the reply is then returned as it was written. The config calls only start work on a worker.
 */
public class ObraTixHelper {
	/**
	 * Replies by pid; an entry left after its wait has ended is cleared by the next startAndWait
	 * for that pid.
	 */
	public static final Map<Integer, String> resultMap = new ConcurrentHashMap<Integer, String>();
	/**
	 * One monitor per pid: the Integer stored here is the object that is waited on and notified.
	 */
	public static final Map<Integer, Integer> lockMap = new ConcurrentHashMap<Integer, Integer>();

	private final Activity mActivity;

	public ObraTixHelper(Activity activity) {
		mActivity = activity;
	}

	public static void startActivity(Context context, Class<?> cls, int pid, Bundle extra) {
		new Utils().startActivity(context, cls, pid, extra);
	}

	/**
	 * Blocks until a screen answers this pid, starting from the notice screen; login screens
	 * opened later answer under the same pid.
	 */
	public String doLogin() {
		Bundle bundle = gameBundle();
		bundle.putString("intent", "notice");
		return startAndWait(NoticeActivity.class, bundle);
	}

	public String doReg() {
		Bundle bundle = gameBundle();
		bundle.putString("intent", "register");
		return startAndWait(Login_RegActivity.class, bundle);
	}

	public String destroyUser() {
		return startAndWait(DestroyUserActivity.class, new Bundle());
	}

	/**
	 * Logout, check and user info all use LoadingActivity; only the "action" string differs.
	 */
	public String doLogout() {
		return loading("obratix_logout");
	}

	public String doCheck() {
		return loading("checklogin");
	}

	public String geyUserInfo() {
		return loading("getuserinfo");
	}

	private String loading(String action) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		return startAndWait(LoadingActivity.class, bundle);
	}

	/**
	 * Loads the cached config at once, so the requests that follow (the switch fetch) go to its
	 * hosts, then fetches a fresh one on a worker.
	 */
	public void doGetConfig() {
		fetchConfig(0);
	}

	public void doGetPayConfig() {
		fetchConfig(1);
	}

	/**
	 * type 0 is the base config, 1 the pay config.
	 */
	private void fetchConfig(final int type) {
		final Context context = mActivity.getApplicationContext();
		// Runs on the calling thread before the worker is queued, so the cached config is already
		// in place when this method returns.
		BSAuthApiConifg.sharedConfig().loadConfig(context, type);
		ObraTixLoader.httpExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (type == 0) {
						ObraTixLoader.authApi.callGetConfig(context);
					} else {
						ObraTixLoader.authApi.callGetPayConfig(context);
					}
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
		});
	}

	/**
	 * Stores the switch answer: the password-reset state and page, and whether the licence
	 * agreement is asked for.
	 */
	public void doGetSwitchInfo() {
		final Context context = mActivity.getApplicationContext();
		ObraTixLoader.httpExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String[] arr = ObraTixLoader.authApi.callGetSwitch(context);
					// The reset state and page are saved before the agreement switch is parsed, so
					// a non-numeric arr[2] throws after the save and only skips the agreement
					// update.
					new ResetPwSwitchPreference(context).save(new ResetPwSwitchModel(arr[0], arr[1]));
					// An empty third value leaves the stored agreement switch as it was.
					if (!TextUtils.isEmpty(arr[2])) {
						Utils.updateSwitchOfAgreement(context, Integer.parseInt(arr[2]));
					}
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
		});
	}

	/**
	 * Opens the login screen for a call that is already waiting on callingpid.
	 */
	public void intentLogReg4Welcome(int callingpid, boolean isSwitchUser) {
		Bundle bundle = gameBundle();
		bundle.putString("intent", "login");
		bundle.putBoolean("isSwitchUser", isSwitchUser);
		// Uses the given pid rather than its own, so the login screen's reply ends the wait
		// already in progress.
		startActivity(mActivity, Login_RegActivity.class, callingpid, bundle);
	}

	/**
	 * Answers the waiting login with the stored user after an auto-login; a third-party user's
	 * refresh_token is the third-party token, as in the login screen's own replies.
	 */
	public void intentWelcome4LogReg(int callingpid) {
		UserParcelable user = new UserModel(mActivity).getUserinfo();
		// The fallbacks chain: with an empty nickname and username but uid "42", both become "42".
		String nickname = TextUtils.isEmpty(user.nickname) ? user.uid : user.nickname;
		String username = TextUtils.isEmpty(user.username) ? nickname : user.username;
		ToastUtil.showCustomToastLong(mActivity, nickname + mActivity.getString(BSGameSDKR.string.obratix_welcome));
		JSONObject result = new JSONObject();
		try {
			result.put("result", "1");
			result.put("uid", user.uid);
			result.put("username", username);
			result.put("nickname", nickname);
			result.put("access_token", user.access_token);
			result.put("expire_times", user.expire_in);
			result.put("refresh_token", user.platform != 0 ? user.third_accessKey : user.refresh_token);
		} catch (JSONException e) {
			// A failed put still sends the object as built so far, so the waiting call always gets
			// a reply.
			LogUtils.printExceptionStackTrace(e);
		}
		answer(callingpid, result.toString());
	}

	/**
	 * The tourist's screen answers the waiting login after a tourist auto-login.
	 */
	public void intentTorist4LogReg(int callingpid) {
		Bundle bundle = gameBundle();
		bundle.putString("intent", "tourist");
		startActivity(mActivity, TouristActivity.class, callingpid, bundle);
	}

	/**
	 * Puts the reply for pid and wakes its waiting call.
	 */
	public static void answer(int pid, String reply) {
		resultMap.put(pid, reply);
		// If the wait has already ended the lock is gone, and the reply just stays in resultMap
		// until the next call for this pid removes it.
		Integer lock = lockMap.get(pid);
		if (lock != null) {
			// The waiter checks and waits under this same lock, so a reply put just after its
			// check still wakes it.
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	private Bundle gameBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("appId", CoreModel.appId);
		bundle.putString("channel", CoreModel.channel);
		bundle.putString("serverId", CoreModel.serverId);
		bundle.putString("merchantId", CoreModel.merchantId);
		bundle.putString("key", CoreModel.key);
		bundle.putString("appKey", CoreModel.appKey);
		return bundle;
	}

	/**
	 * Waits until the reply is there rather than for one notify, so a screen that answers before
	 * the wait begins is not missed. Returns "" when interrupted.
	 */
	private String startAndWait(Class<?> cls, Bundle bundle) {
		// Outside a binder transaction this is the current process's own pid.
		int pid = Binder.getCallingPid();
		// The pid is boxed once, and that same Integer object becomes the monitor both sides
		// synchronize on.
		if (!lockMap.containsKey(pid)) {
			lockMap.put(pid, pid);
		}
		Integer lock = lockMap.get(pid);
		// Drops a leftover reply, which would otherwise end this wait at once.
		resultMap.remove(pid);
		startActivity(mActivity, cls, pid, bundle);
		try {
			synchronized (lock) {
				while (!resultMap.containsKey(pid)) {
					lock.wait();
				}
			}
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			return "";
		} finally {
			// The lock is removed even on interrupt, so a late answer() finds no waiter and only
			// stores its reply.
			lockMap.remove(pid);
		}
		return resultMap.remove(pid);
	}
}
