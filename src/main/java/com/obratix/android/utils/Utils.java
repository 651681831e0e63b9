/*
 * Shared helpers for an account SDK. They validate input with regular expressions, probe the
 * network and root state, convert display units, and check login state for two kinds of stored
 * session: a regular user read through UserModel and a tourist read through TouristUserModel. The
 * session checks load the saved record and compare BSAuthApiConifg.getSystemTime() against its
 * expire_in and long_expire_in, giving either a yes/no answer or one of four status codes. Logout
 * rewrites the stored records instead of deleting them. Licence-agreement flags live in one
 * SharedPreferences file, keyed by a numeric type. initApplicationContext must run before
 * getApplictionContext returns anything but null.
 */
package com.obratix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obratix.android.activity.LicenseAgreementActivity;
import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class Utils implements IUtils{
	/**
	 * Status codes returned by the two status checks: inside the short expiry, between the short
	 * and long expiry, past the long expiry, or no usable token.
	 */
	public static int IS_IN_EXPIRE		= 1001;
	public static int IS_EXPIRE_TO_LONGEXPIRE = 1002;
	public static int IS_OUT_LONGEXPIRE		= 1003;
	public static int IS_NO_ACCESSKEY			= 1004;

	/**
	 * The local part is letters, digits, underscore, hyphen or dot. It is followed by either a
	 * bracketed dotted-number prefix or dotted domain labels, then a 2-4 letter suffix or 1-3
	 * digits, then an optional closing bracket.
	 */
	public final static String emailRegEx	= "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	/**
	 * Mobile pattern of a 13x, 15x, 18x, 145 or 147 prefix followed by eight digits.
	 */
	public final static String phoneRegEx	= "^((1[3,5,8][0-9])|(14[5,7]))\\d{8}";
	/**
	 * Any 6 to 31 characters; matches() requires the whole string to fit, so 5 or 32 characters
	 * fail.
	 */
	public final static String passwordRegEx 	= ".{6,31}";
	public final static String captchaEx	= ".{4,8}$";
	public final static String fgoUserRegEx	= ".{3,20}";
	/**
	 * Eight to eleven digits only, so 1234567 fails and 12345678 passes.
	 */
	public final static String QQRegEx	= "^\\d{8,11}$";
	/**
	 * checkPhone uses this form: 8 to 11 digits with no prefix rule, checked against the whole
	 * string by matches().
	 */
	public final static String phoneEx	= "\\d{8,11}$";

	/**
	 * Holds the application context rather than the context passed in, so the static field does
	 * not pin an activity; it is null until initApplicationContext runs.
	 */
	private static Context mContext;

	public static void initApplicationContext(Context context){
		mContext = context.getApplicationContext();
	}

	public static Context getApplictionContext(){
		return mContext;
	}

	/**
	 * Builds the user field by field from storage. It returns null when uid or nickname is empty,
	 * or when any read or parse throws; for example, a missing or non-numeric last_login_time
	 * makes Long.valueOf throw NumberFormatException.
	 */
	public UserParcelable getUserParcelable(Context context) {
		UserParcelable user = new UserParcelable();

		UserModel userModel = new UserModel(context);
		try {
			String uid = userModel.get("uid");
			String nickname = userModel.get("nickname");
			if (uid == null || uid.equals("") || TextUtils.isEmpty(nickname)){
				return null;
			}

			user.uid			= uid;
			user.username		= userModel.get("username");
			user.nickname		= userModel.get("nickname");
			user.last_login_time	= Long.valueOf(userModel.get("last_login_time"));
			user.expire_in		= Long.valueOf(userModel.get("expire_times"));
			user.avatar		= userModel.get("avatar");
			user.s_avatar		= userModel.get("s_avatar");
			user.original_password	= userModel.get("original_password");
			user.password	= userModel.get("password");
			user.access_token	= userModel.get("access_token");
			user.refresh_token 	= userModel.get("refresh_token");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
		return user;
	}

	/**
	 * Stores the caller's pid under CallingPid in the extras; a null extra is replaced with an
	 * empty Bundle so the pid is always sent.
	 */
	public void startActivity(Context context, Class<?> cls, int pid, Bundle extra){
		Intent intent = new Intent(context, cls);
		if (extra == null) {
			extra = new Bundle();
		}
		extra.putInt("CallingPid", pid);
        intent.putExtras(extra);
		context.startActivity(intent);
	}

	/**
	 * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED; a missing
	 * service or a null array gives false.
	 */
	public boolean isConnectingToInternet(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean ret = false;
		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	public boolean checkAccountQQ(String account){
		return Pattern.compile(Utils.QQRegEx).matcher(account).matches();
	}

	public boolean checkPassword(String password){
		return Pattern.compile(Utils.passwordRegEx).matcher(password).matches();
	}

	public boolean checkPhone(String account){
		return Pattern.compile(Utils.phoneEx).matcher(account).matches();
	}

	/**
	 * Only the length is checked, so any string of 11 characters or fewer, an empty one included,
	 * passes.
	 */
	public boolean checkForeignPhone(String account){
		if(account.length() > 11){
			return false;
		}

		return true;
	}

	/**
	 * A uid of "0" counts as logged out. When platform is non-zero, a non-null token is enough;
	 * otherwise the current time must also be strictly before expire_in.
	 */
	public boolean checkIsLogined(UserParcelable mUser){
		if(mUser == null){
			return false;
		}
		if(TextUtils.equals("0", mUser.uid)){
			return false;
		}
		// The token is masked as *** in the log line, never printed.
		LogUtils.d("cur:"+BSAuthApiConifg.getSystemTime() + " last:"+mUser.last_login_time+" exp:"+mUser.expire_in+" token:"+(mUser.access_token != null ? "***" : null));
		if(mUser.access_token != null){
			if (mUser.platform != 0) {
				return true;
			}

			if(BSAuthApiConifg.getSystemTime() < mUser.expire_in){
				LogUtils.d("current:"+BSAuthApiConifg.getSystemTime()+"expire_times"+mUser.expire_in);
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	/**
	 * Any exception while loading the stored user turns into false.
	 */
	public boolean checkIsLogined(Context mContext){
		try {
			UserParcelable mUser = null;
			UserModel um = new UserModel(mContext);
			mUser = um.getUserinfo();
			return checkIsLogined(mUser);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean checkIsTouristLogined(Context mContext) {
		try {
			TouristUserParceable tourist = null;
			TouristUserModel tum = new TouristUserModel(mContext);
			tourist = tum.getTouristUserinfo();
			return checkIsTouristLogined(tourist);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A tourist needs a non-empty token, the is_login flag set by loginTourist, and then the
	 * expiry test in checkIsTouristReToken.
	 */
	public boolean checkIsTouristLogined(TouristUserParceable tourist) {
		if (tourist == null) {
			return false;
		}

		if (TextUtils.isEmpty(tourist.access_token) || TextUtils.isEmpty(String.valueOf(tourist.uid))) {
			return false;
		}

		if(!tourist.is_login){
			return false;
		}

		return checkIsTouristReToken(tourist);
	}

	public boolean checkIsTouristReToken(Context mContext){
		try {
			TouristUserParceable mUser = null;
			TouristUserModel um = new TouristUserModel(mContext);
			mUser = um.getTouristUserinfo();
			return checkIsTouristReToken(mUser);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
			return false;
		}
	}

	/**
	 * Unlike checkIsTouristLogined, this ignores is_login: uid must be non-zero, the token
	 * non-null, and the current time strictly before expire_in.
	 */
	public boolean checkIsTouristReToken(TouristUserParceable tourist){
		if(tourist == null){
			return false;
		}
		if(tourist.uid == 0){
			return false;
		}
		if(tourist.access_token != null){
			if(BSAuthApiConifg.getSystemTime() < tourist.expire_in){
				LogUtils.d("current:"+BSAuthApiConifg.getSystemTime()+"expire_times"+tourist.expire_in);
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	public int checkLoginedStatus(Context mContext){
		UserModel um = new UserModel(mContext);
		UserParcelable mUser = um.getUserinfo();
		// A non-zero platform short-circuits to IS_IN_EXPIRE before any token or expiry check.
		if (mUser.platform != 0) {
			return IS_IN_EXPIRE;
		}

		if(mUser != null && !TextUtils.isEmpty(mUser.access_token) && !TextUtils.equals(mUser.uid, "0")){
			// Example with expire_in 100 and long_expire_in 200: time 50 gives IS_IN_EXPIRE, 150
			// gives IS_EXPIRE_TO_LONGEXPIRE, and 250 gives IS_OUT_LONGEXPIRE. Times of exactly 100
			// or 200 fall to IS_NO_ACCESSKEY because every comparison is strict.
			if(BSAuthApiConifg.getSystemTime() < mUser.expire_in){
				return IS_IN_EXPIRE;
			}else if(BSAuthApiConifg.getSystemTime() < mUser.long_expire_in && BSAuthApiConifg.getSystemTime() > mUser.expire_in) {
				return IS_EXPIRE_TO_LONGEXPIRE;
			}else if(BSAuthApiConifg.getSystemTime() > mUser.long_expire_in){
				return IS_OUT_LONGEXPIRE;
			}else{
				return IS_NO_ACCESSKEY;
			}
		}
		return IS_NO_ACCESSKEY;
	}
	
	/**
	 * Same ladder as checkLoginedStatus, applied to the tourist record, without the platform
	 * shortcut and with uid compared as a number.
	 */
	public int checkTouristLoginedStatus(Context mContext){
		TouristUserModel um = new TouristUserModel(mContext);
		TouristUserParceable mUser = um.getTouristUserinfo();
		if(mUser != null && !TextUtils.isEmpty(mUser.access_token) && mUser.uid != 0){
			if(BSAuthApiConifg.getSystemTime() < mUser.expire_in){
				return IS_IN_EXPIRE;
			}else if(BSAuthApiConifg.getSystemTime() < mUser.long_expire_in && BSAuthApiConifg.getSystemTime() > mUser.expire_in) {
				return IS_EXPIRE_TO_LONGEXPIRE;
			}else if(BSAuthApiConifg.getSystemTime() > mUser.long_expire_in){
				return IS_OUT_LONGEXPIRE;
			}else{
				return IS_NO_ACCESSKEY;
			}
		}
		return IS_NO_ACCESSKEY;
	}

	/**
	 * Ends both sessions, the user first and then the tourist.
	 */
	public void loginout(Context mContext){
		loginoutUser(mContext);
		loginoutTourist(mContext);
	}
	
	/**
	 * Replaces the stored user with a fresh record, so uid, token and expiry times are dropped.
	 * The platform value is carried over in every case; for platform 0 the username, stored
	 * password and remember flag are carried over too.
	 */
	public void loginoutUser(Context mContext){
		UserModel um = new UserModel(mContext);
		UserParcelable mUser = um.getUserinfo();

		int platform = mUser.platform;
		/**
		 * 认证接口注销
		 * 只将登录状态备份,access_token将被清空
		 */
		UserParcelable cache = null;
		if (mUser.platform == 0){
			String username = mUser.username;
			boolean remPassword = Boolean.parseBoolean(mUser.remember_passwrod);
			String original_password = mUser.password;

			cache = new UserParcelable();
			cache.original_password = String.valueOf(remPassword);
			cache.original_password = original_password;
			// Both password fields of the new record receive the previously stored password.
			cache.password = original_password;
			cache.remember_passwrod = String.valueOf(remPassword);

			if (username != null && !username.equals("")){
				cache.username = username;
			}
		}else{
			cache = new UserParcelable();
		}

		cache.platform = platform;
		new UserModel(mContext).putUserinfo(cache);
	}
	
	/**
	 * Keeps the tourist record and its token but clears is_login and stamps the logout time.
	 * checkIsTouristLogined then returns false, while checkIsTouristReToken can still pass until
	 * expire_in.
	 */
	public void loginoutTourist(Context mContext){
		//浏览游客模式退出
		TouristUserModel tum = new TouristUserModel(mContext);
		TouristUserParceable touristuser = tum.getTouristUserinfo();
		touristuser.last_login_time = BSAuthApiConifg.getSystemTime();
		touristuser.is_login = false;
		tum.putTouristUserinfo(touristuser);
	}
	
	/**
	 * Only sets is_login and the login time; the token and expiry must already be in the stored
	 * record for checkIsTouristLogined to pass.
	 */
	public void loginTourist(Context mContext){
		//浏览游客模式登陆
		TouristUserModel tum = new TouristUserModel(mContext);
		TouristUserParceable touristuser = tum.getTouristUserinfo();
		touristuser.last_login_time = BSAuthApiConifg.getSystemTime();
		touristuser.is_login = true;
		tum.putTouristUserinfo(touristuser);
	}

	/**
	 * Any 4 to 8 characters.
	 */
	public boolean checkCaptcha(String account){
		return Pattern.compile(Utils.captchaEx).matcher(account).matches();
	}

	public boolean checkEmail(String email){
		return Pattern.compile(Utils.emailRegEx).matcher(email).matches();
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, so 5.
	 */
	public int dip2px(Context context, float dipValue){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5, truncated to
	 * 3.
	 */
	public int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public float getRawSize(Context c, int unit, float size) {
		// A null context falls back to the system resources. The result is not rounded:
		// COMPLEX_UNIT_DIP with size 3 at density 1.5 returns 4.5.
		Resources r;
		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}

		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

	/**
	 * Returns the string "1" when su exists at either of two system paths and its listing shows
	 * the owner execute bit, otherwise "0". Any exception leaves "0".
	 */
	public static String isRoot() {
		String result = "0";

		try {
			if (new File("/system/bin/su").exists() && isExecutable("/system/bin/su")){
				result = "1";
				return result;
			}

			if (new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su")){
				result = "1";
				return result;
			}
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Runs ls -l and reads the first output line. In a mode string such as -rwsr-xr-x, the fourth
	 * character is the owner execute slot, so 's' or 'x' there counts as executable. The process
	 * is destroyed in finally on every path.
	 */
	public static boolean isExecutable(String filePath) {
		Process p = null;

		try {
			p = Runtime.getRuntime().exec("ls -l " + filePath);
			// 获取返回内容
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String str = in.readLine();

			if ((str != null) && (str.length() >= 4)) {
				char flag = str.charAt(3);

				if ((flag == 's') || (flag == 'x'))
					// 所有者权限位为s或x时，返回true
					return true;
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (p != null) {
				p.destroy();
			}
		}

		return false;
	}
	/**
	 * Type 2211 reads the tourist key, 2213 the facebook key and 2212 the google key. Any other
	 * type leaves 0, so the result is false.
	 */
	public static boolean checkAgreeLicense(Context mContext, int type) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"obratix_state_agree_license", Context.MODE_PRIVATE);
		int stateAgreedLicense = 0;
		if (type == 2211) {
			stateAgreedLicense = preferences.getInt("obratix_tourist_state_agree_license", 0);
		}else if(type == 2213){
			stateAgreedLicense = preferences.getInt("obratix_facebook_state_agree_license", 0);
		}else if(type == 2212){
			stateAgreedLicense = preferences.getInt("obratix_google_state_agree_license", 0);
		}
		return 1 == stateAgreedLicense;
	}

	/**
	 * The type is sent both as an extra and as the request code, so the activity result comes back
	 * under the same number.
	 */
	public static void skip2LicenseActivity(Activity activity, int type) {
		Intent intent = new Intent(activity, LicenseAgreementActivity.class);
		intent.putExtra("bundle_name_type_to_license", type);
		activity.startActivityForResult(intent, type);
	}
	/**
	 * Writes 1 for the same three types that checkAgreeLicense reads, using commit() so the write
	 * finishes before returning. 2214 returns false without writing; any other unknown type writes
	 * nothing but still returns true.
	 */
	public static boolean completeAgreeLicense(Context mContext, int fromType) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"obratix_state_agree_license", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (fromType == 2211) {
			editor.putInt("obratix_tourist_state_agree_license", 1);
			editor.commit();
		}else if(fromType == 2213){
			editor.putInt("obratix_facebook_state_agree_license", 1);
			editor.commit();
		}else if(fromType == 2212){
			editor.putInt("obratix_google_state_agree_license", 1);
			editor.commit();
		}else if(fromType == 2214){
			return false;
			
		}
		return true;
	}

	/**
	 * Only 0 or 1 is stored; any other value is rejected with false and leaves the stored switch
	 * unchanged.
	 */
	public static boolean updateSwitchOfAgreement(Context context, int switchShow) {
		if (switchShow != 1 && switchShow != 0) {
			return false;
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences("obratix_state_agree_license", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("obratix_switch_of_agreement", switchShow).commit();
		return true;
	}

	/**
	 * Defaults to 1 when the key is unset, and any stored value other than 0 or 1 is also reported
	 * as 1.
	 */
	public static int getSwitchOfAgreement(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("obratix_state_agree_license", Context.MODE_PRIVATE);
		int switchShow = sharedPreferences.getInt("obratix_switch_of_agreement", 1);

		return switchShow != 1 && switchShow != 0 ? 1 : switchShow;
	}

	/**
	 * Wraps the single attribute id in an array, so index 0 of the returned TypedArray corresponds
	 * to styleId.
	 */
	public static TypedArray getDynamicTA(Context context, AttributeSet attrs, int styleId){
		int[] styleables = new int[1];
		styleables[0] = styleId;

		return context.obtainStyledAttributes(attrs, styleables);
	}

	/**
	 * Returns def_id when the attribute has no resource, and also when the lookup throws, after
	 * logging the exception.
	 */
	public static int getResourceId(TypedArray ta, int index, int def_id){
		int resId = def_id;
		try {
			resId = ta.getResourceId(index, def_id);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		return  resId;
	}
}
