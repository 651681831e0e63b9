/*
 * Turns server JSON replies for login, token refresh, account, order, coupon, notice and binding
 * calls into session fields or small result objects, and carries the session between Android
 * components as a Parcelable. Almost every parser first runs checkIsJSONObject and then
 * checkJSONResponse, so empty text, non-object JSON and any nonzero "code" all surface as
 * ObraTixExceptionCode before fields are read. Instance parsers write straight into the shared
 * public fields, which can be later overwritten by mergeMyInfo or rebuilt from cached user records
 * by the static merge methods. Parcel order in the constructor and writeToParcel must stay in
 * step.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Country;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RSAModel;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one login session and the profile fields parsed from server responses. The parse methods
 * fill it in place and throw ObraTixExceptionCode when the response code is not accepted.
 */
public class ObraTixAuth implements Parcelable {
	/**
	 * Filled from the reply's "uid" field by the login, renew and profile parsers, and from the
	 * cached user's uid by the merge factories.
	 */
	public String mMid;

	public String mAccessKey;

	/**
	 * Not the server expiry itself but the shortened local deadline that parseExpires computes;
	 * the raw value lives in mLongExpires.
	 */
	public String mExpires;

	public String mUName;

	public String mAvatar;

	public String mBig_Avatar;

	public String third_accessKey;

	/**
	 * Raw "expires" value as sent by the server, or the 30-day default, written as a side effect
	 * of every parseExpires call.
	 */
	public String mLongExpires;

	/**
	 * False after a login or renew whose code is E_GAME_NOT_ACTIVEABLE, after a profile with
	 * is_bind other than 1, or after a cached activation string other than "true".
	 */
	public boolean mActivate;

	/**
	 * Set only by parseRSAResponse and parseLoginRSATimeOut, holding the key body with its PEM
	 * marker lines removed.
	 */
	public RSAModel mRsa;

	/**
	 * In this class these two are assigned only by the parcel constructor; the static coupon and
	 * notice parsers return new objects instead of storing them here.
	 */
	public Coupon mCoupon;

	public Notice mNotice;

	public ObraTixAuth() {

	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; adding or moving a field in one
	 * without the other shifts every later value.
	 */
	protected ObraTixAuth(Parcel in) {
		mMid = in.readString();
		mAccessKey = in.readString();
		mExpires = in.readString();
		mLongExpires = in.readString();
		mUName = in.readString();
		mAvatar = in.readString();
		mBig_Avatar = in.readString();
		third_accessKey = in.readString();
		// The boolean travels as one byte, 1 for true and 0 for false.
		mActivate = in.readByte() != 0;
		mRsa = in.readParcelable(RSAModel.class.getClassLoader());
		mCoupon = in.readParcelable(Coupon.class.getClassLoader());
		mNotice = in.readParcelable(Notice.class.getClassLoader());
	}

	public static final Creator<ObraTixAuth> CREATOR = new Creator<ObraTixAuth>() {
		@Override
		public ObraTixAuth createFromParcel(Parcel in) {
			return new ObraTixAuth(in);
		}

		@Override
		public ObraTixAuth[] newArray(int size) {
			return new ObraTixAuth[size];
		}
	};

	public static void parseVoidResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * A normal return is always true; any failure arrives as an exception rather than false.
	 */
	public static boolean parseBooleanResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			return true;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Login is accepted for code 0 and also for E_GAME_NOT_ACTIVEABLE, which keeps the session but
	 * marks it unactivated; any other code throws.
	 */
	public void parseLoginResponse(String response, Context context)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			// Id, key and expiry are written before the code is checked, so a rejected reply still
			// overwrites them before the exception leaves.
			mMid = jObject.optString("uid");
			mAccessKey = jObject.optString("access_key");
			mExpires = parseExpires(jObject, context);
			// A reply without "code" reads as -1 and so falls into the throwing branch.
			int status = jObject.optInt("code", -1);
			// 0是正常, 500001是登陆的用戶没有绑定
			if (status == 0 || status == ObraTixExceptionCode.E_GAME_NOT_ACTIVEABLE) {
				mActivate = status != ObraTixExceptionCode.E_GAME_NOT_ACTIVEABLE;
			} else {
				String message = jObject.optString("message", "invalid response");
				throw new ObraTixExceptionCode(status, message, jObject);
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Unlike parseRSAResponse this skips checkJSONResponse, so a nonzero code alone does not fail;
	 * only a missing or empty "rsa_key" does.
	 */
	public void parseLoginRSATimeOut(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			String keyBase64 = jObject.optString("rsa_key");
			if (TextUtils.isEmpty(keyBase64)) {
				// When the reply has no "code", the exception carries E_CODE_PWD_TIMEOUT instead
				// of -1.
				int status = jObject.optInt("code",
						ObraTixExceptionCode.E_CODE_PWD_TIMEOUT);
				String message = jObject.optString("message", "invalid response");
				throw new ObraTixExceptionCode(status, message, jObject);
			}
			RSAModel rsa = new RSAModel();
			// 去首尾
			String rsaKey = keyBase64.replace("-----BEGIN PUBLIC KEY-----", "")
					.replace("-----END PUBLIC KEY-----", "").trim();
			rsa.rsa_key = rsaKey;
			rsa.hash = jObject.optString("hash");
			// A missing "timestamp" becomes 0.
			rsa.timestamp = jObject.optInt("timestamp");
			mRsa = rsa;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Same acceptance rule and write-before-check order as parseLoginResponse.
	 */
	public void parseTouristLoginResponse(String response, Context context)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			mMid = jObject.optString("uid");
			mAccessKey = jObject.optString("access_key");
			mExpires = parseExpires(jObject, context);
			int status = jObject.optInt("code", -1);
			// 0是正常, 500001是登陆的用戶没有绑定
			if (status == 0 || status == ObraTixExceptionCode.E_GAME_NOT_ACTIVEABLE) {
				mActivate = status != ObraTixExceptionCode.E_GAME_NOT_ACTIVEABLE;
			} else {
				String message = jObject.optString("message", "invalid response");
				throw new ObraTixExceptionCode(status, message, jObject);
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Returns a deadline two thirds of the way from now to the server expiry, so the session is
	 * renewed early; for now=1000 and expires=4000 it gives 1000 + 3000*2/3 = 3000.
	 */
	public String parseExpires(JSONObject jObject, Context context) {
		long currTimeMillis = BSAuthApiConifg.getSystemTime();
		// 默认30天
		String oExpires = jObject.optString("expires",
				String.valueOf((currTimeMillis + 2592000000L)));
		// 这里转换时间, 取剩余时长的2/3
		String expires = String.valueOf(currTimeMillis
				+ ((Long.valueOf(oExpires) - currTimeMillis) * 2 / 3));

		mLongExpires = oExpires;

		// 上报过期错误
		if (Long.valueOf(expires) < 0) {
			new CollectApi(context).check("1", System.currentTimeMillis() + "", oExpires, "", "expires_91001");
		}

		return expires;
	}

	/**
	 * The code check runs first, so reaching the empty-key branch means "code" read as 0 and the
	 * thrown exception carries status 0.
	 */
	public void parseRSAResponse(String response) throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			String keyBase64 = jObject.optString("rsa_key");
			if (TextUtils.isEmpty(keyBase64)) {
				int status = jObject.optInt("code", -1);
				String message = jObject.optString("message", "invalid response");
				throw new ObraTixExceptionCode(status, message, jObject);
			}
			RSAModel rsa = new RSAModel();
			// 去首尾
			String rsaKey = keyBase64.replace("-----BEGIN PUBLIC KEY-----", "")
					.replace("-----END PUBLIC KEY-----", "").trim();
			rsa.rsa_key = rsaKey;
			rsa.hash = jObject.optString("hash");
			rsa.timestamp = jObject.optInt("timestamp");
			mRsa = rsa;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseMyInfoResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			mMid = jObject.optString("uid");
			// The name falls back to the uid just stored when "uname" is absent.
			mUName = jObject.optString("uname", mMid);
			mAvatar = jObject.optString("face");
			mBig_Avatar = jObject.optString("s_face");
			// The "refresh_token" value is kept in third_accessKey, defaulting to an empty string.
			third_accessKey = jObject.optString("refresh_token", "");
			mAccessKey = jObject.optString("access_key");
			// A missing "is_bind" counts as bound, so only an explicit value other than 1 clears
			// activation.
			mActivate = jObject.optInt("is_bind", 1) == 1 ? true : false;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseActivateResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			// Succeeds only when checkJSONResponse passes; the reply body is otherwise ignored.
			mActivate = true;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public String[] parseBuildOrderResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			// Slot 0 holds the cashier URL and slot 1 the order number; absent fields become empty
			// strings.
			String[] urls = new String[2];
			urls[0] = jObject.optString("cashier_url");
			urls[1] = jObject.optString("order_no");
			return urls;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public String[] parseBuildForeignOrderResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			String[] orderInfo = new String[5];
			orderInfo[0] = jObject.optString("order_no");
			orderInfo[1] = jObject.optString("product_id");
			orderInfo[2] = jObject.optString("recharge_order_no");
			orderInfo[3] = jObject.optString("obfuscated_account_id");
			orderInfo[4] = jObject.optString("obfuscated_profile_id");
			return orderInfo;
		} catch (JSONException e){
			throw new ObraTixExceptionCode(e);
		}
	}

	public boolean parseVerifyForeignOrderResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			String check_result = jObject.optString("check_result");

			// True only for the exact text "0"; an empty or any other value returns false.
			if(TextUtils.isEmpty(check_result)) return false;

			if(check_result.equals("0")) return true;

		} catch (JSONException e){
			// JSON parse errors are replaced by this fixed code and the original exception is not
			// attached.
			throw new ObraTixExceptionCode(-100099);
		}
		return false;
	}

	public boolean parseUploadGooglePayInfoResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			// checkJSONResponse already required "code" to read as 0, so a normal return is true
			// when its text form is "0" and false otherwise.
			String code = jObject.optString("code");

			if(TextUtils.isEmpty(code)) return false;

			if(code.equals("0")) return true;

		} catch (JSONException e){
			throw new ObraTixExceptionCode(-100099);
		}
		return false;
	}

	public void parseRefreshTokenResponse(String response, Context context)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			// A missing "access_key" clears the key to an empty string; activation and profile
			// fields are left as they were.
			mAccessKey = jObject.optString("access_key", "");
			mExpires = parseExpires(jObject, context);
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseRenewResponse(String response, Context context)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			// Here the code is checked before any field is written, so a rejected renew leaves the
			// stored id, key and expiry untouched.
			int status = jObject.optInt("code", -1);
			// 0是正常, 500001是登陆的用戶没有绑定
			if (status == 0 || status == ObraTixExceptionCode.E_GAME_NOT_ACTIVEABLE) {
				mActivate = status != ObraTixExceptionCode.E_GAME_NOT_ACTIVEABLE;
			} else {
				String message = jObject.optString("message", "invalid response");
				throw new ObraTixExceptionCode(status, message, jObject);
			}
			mMid = jObject.optString("uid");
			mAccessKey = jObject.optString("access_key");
			mExpires = parseExpires(jObject, context);
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public String parseRegisterResponse(Context context,String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			// Uses getString, so a reply without "uid" fails as a JSONException and is wrapped.
			String uid = jObject.getString("uid");
			// Reads the cached user, replaces only its uid and writes it back; every other cached
			// field keeps its stored value.
			UserParcelable user = new UserModel(context).getUserinfo();
			user.uid = uid;
			new UserModel(context).putUserinfo(user);
			return uid;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public SmsData parseGetSmsDataResponse(Context context,String response)
			throws ObraTixExceptionCode {
		SmsData smsData = null;
		try {
			JSONObject parentObject = checkIsJSONObject(response);
			checkJSONResponse(parentObject);
			int code = parentObject.optInt("code");
			String message = parentObject.optString("message");
			// The code stored here is always 0, because checkJSONResponse has already rejected
			// every other value.
			smsData = new SmsData(code,message);

			// "data" is read as text and parsed again; if it is absent, optString gives an empty
			// string and checkIsJSONObject throws E_RESPONSE_EMPTY.
			String data = parentObject.optString("data");
			JSONObject jsonObject = checkIsJSONObject(data);
			String smsTicket = jsonObject.optString("sms_ticket");
			smsData.setSmsTicket(smsTicket);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
		return smsData;
	}

	public void parseGetCountry(Context context,String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			// getString returns the text form of the value, so this works whether "countryList"
			// holds a nested object or a JSON string.
			String dataStr = jObject.getString("countryList");
			JSONObject json = new JSONObject(dataStr);
			JSONArray jsonArray = json.getJSONArray("list");
			List<Country> countryList= new ArrayList<Country>();
			for (int i = 0; i < jsonArray.length(); i++) {
				json = jsonArray.getJSONObject(i);
				// Each entry needs id, cname and country_id; one missing field aborts the whole
				// parse before the shared list is touched.
				int id = json.getInt("id");
				String cname = json.getString("cname");
				int cntry_id = json.getInt("country_id");
				Country country = new Country(id, cname, cntry_id);
				countryList.add(country);
			}
			// An empty list leaves the previous AreaDefault countries in place instead of clearing
			// them.
			if (countryList.size() > 0) {
				AreaDefault.mCountries.clear();
				AreaDefault.mCountries.addAll(countryList);
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Returns null when has_coupon is not 1, the coupon number is empty, or any required field is
	 * missing, since JSON errors are swallowed.
	 */
	public static Coupon parseGetCouponResponse(Context context,String response)
			throws ObraTixExceptionCode{
		Coupon coupon = null;

		try {
			JSONObject parentObject = checkIsJSONObject(response);
			checkJSONResponse(parentObject);
			int hasCoupon = parentObject.getInt("has_coupon");
			String couponNo = parentObject.getString("coupon_no");

			// A reply with has_coupon 0 still must carry "coupon_no", or getString throws and the
			// result is null by the catch below.
			if (hasCoupon != 1 || TextUtils.isEmpty(couponNo)) {
				return coupon;
			}
			String title = parentObject.getString("title");
			String itemName = parentObject.getString("item_name");
			String itemDesc = parentObject.getString("item_desc");
			int couponStatus = parentObject.getInt("coupon_status");
			String usedBeginTime = parentObject.getString("used_begin_time");
			String usedEndTime    = parentObject.getString("used_end_time");
			coupon = new Coupon(couponNo, title, itemName, itemDesc, couponStatus, usedBeginTime, usedEndTime);
		} catch (JSONException e) {
			// 解析失败时视为没有优惠券
		}
		return coupon;
	}

	//优惠券code兑换
	public static void parseVerifyCouponResponse(Context context,String response)
			throws ObraTixExceptionCode{

			try {
				JSONObject parentObject = checkIsJSONObject(response);
				checkJSONResponse(parentObject);
			} catch (JSONException e) {
				throw new ObraTixExceptionCode(e);
			}
	}

	/**
	 * The raw "data" text is kept in the result alongside the voucher number parsed out of it.
	 */
	public static DestroyUserEntity parseGetDestroyUserResponse(Context context,String response)
			throws ObraTixExceptionCode {

		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			int code = jObject.optInt("code");
			String message = jObject.optString("message");
			String requestId = jObject.optString("request_id");
			String data = jObject.optString("data");
			// A missing "data" field fails here with E_RESPONSE_EMPTY, because optString yields an
			// empty string.
			JSONObject jsonObject = checkIsJSONObject(data);
			String voucher = jsonObject.optString("voucher_no");
			return new DestroyUserEntity(code,message,requestId,data,voucher);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	public static RevertUserEntity parseGetRevertUserResponse(Context context,String response)
			throws ObraTixExceptionCode {

		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			int code = jObject.optInt("code");
			String message = jObject.optString("message");
			String requestId = jObject.optString("request_id");
			String data = jObject.optString("data");
			JSONObject jsonObject = checkIsJSONObject(data);
			// "success" defaults to false when absent from the data object.
			boolean success = jsonObject.optBoolean("success");
			return new RevertUserEntity(code,message,requestId,data,success);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Only "open_login" has a non-zero default, 1, so a reply without it leaves login open; other
	 * absent fields become 0 or empty strings.
	 */
	public static Notice parseGetNoticeResponse(Context context,String response)
			throws ObraTixExceptionCode{
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			int code = jObject.optInt("code");
			String message = jObject.optString("message");
			int openLogin = jObject.optInt("open_login", 1);
			int hasNotice = jObject.optInt("has_notice");
			String title = jObject.optString("title");
			int type = jObject.optInt("type");
			String imageUrl = jObject.optString("image_url");
			String content = jObject.optString("content");
			long startTime = jObject.optLong("start_time");
			long endTime = jObject.optLong("end_time");
			return new Notice(code,message,openLogin,hasNotice, title, type, imageUrl,content,startTime,endTime);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Display fields start from the defaults and take the source's value only when it is
	 * non-empty; a null source leaves just the defaults.
	 */
	public void mergeMyInfo(ObraTixAuth sourceAuth) {
		mUName = CoreModel.DEFAULT_NICK_NAME;
		mAvatar = CoreModel.DEFAULT_HEAD_IMAGE;
		mBig_Avatar = CoreModel.DEFAULT_HEAD_IMAGE;
		if (sourceAuth != null) {
			if (!TextUtils.isEmpty(sourceAuth.mUName)) {
				mUName = sourceAuth.mUName;
			}
			if (!TextUtils.isEmpty(sourceAuth.mAvatar)) {
				mAvatar = sourceAuth.mAvatar;
			}
			if (!TextUtils.isEmpty(sourceAuth.mBig_Avatar)) {
				mBig_Avatar = sourceAuth.mBig_Avatar;
			}
			// Id and keys are replaced only by non-empty source values, otherwise the current ones
			// stay; expiry and activation are never touched.
			if (!TextUtils.isEmpty(sourceAuth.mAccessKey)) {
				mAccessKey = sourceAuth.mAccessKey;
			}
			if (!TextUtils.isEmpty(sourceAuth.third_accessKey)) {
				third_accessKey = sourceAuth.third_accessKey;
			}
			if (!TextUtils.isEmpty(sourceAuth.mMid)) {
				mMid = sourceAuth.mMid;
			}
		}
	}

	/**
	 * Takes the nickname and copies third_accessKey, unlike the next factory, which uses username
	 * and leaves third_accessKey null.
	 */
	public static ObraTixAuth mergeMyUserinfoCache(UserParcelable sourceUser) {
		ObraTixAuth auth = new ObraTixAuth();
		auth.mMid = String.valueOf(sourceUser.uid);
		auth.mAccessKey = sourceUser.access_token;
		auth.mExpires = String.valueOf(sourceUser.expire_in);
		auth.mLongExpires = String.valueOf(sourceUser.long_expire_in);
		auth.mUName = sourceUser.nickname;
		auth.mAvatar = sourceUser.avatar;
		auth.mBig_Avatar = sourceUser.s_avatar;
		auth.third_accessKey = sourceUser.third_accessKey;
		// Writes "true" back into the passed cache object, so a null activation is treated as
		// activated and stays set on the caller's record.
		if (sourceUser.activation == null)
			sourceUser.activation = "true";
		// Boolean.valueOf is true only for "true" ignoring case; any other text, including "1",
		// gives false.
		auth.mActivate = Boolean.valueOf(sourceUser.activation);
		return auth;
	}

	public static ObraTixAuth mergeMyUserinfoCacheWithUser(UserParcelable sourceUser) {
		ObraTixAuth auth = new ObraTixAuth();
		auth.mMid = String.valueOf(sourceUser.uid);
		auth.mAccessKey = sourceUser.access_token;
		auth.mExpires = String.valueOf(sourceUser.expire_in);
		auth.mLongExpires = String.valueOf(sourceUser.long_expire_in);
		auth.mUName = sourceUser.username;
		auth.mAvatar = sourceUser.avatar;
		auth.mBig_Avatar = sourceUser.s_avatar;
		if (sourceUser.activation == null)
			sourceUser.activation = "true";
		auth.mActivate = Boolean.valueOf(sourceUser.activation);
		return auth;
	}

	/**
	 * Same mapping as mergeMyUserinfoCacheWithUser, but reads a tourist record and takes its
	 * nickname.
	 */
	public static ObraTixAuth mergeTouristUserinfoCacheWithUser(TouristUserParceable sourceUser) {
		ObraTixAuth auth = new ObraTixAuth();
		auth.mMid = String.valueOf(sourceUser.uid);
		auth.mAccessKey = sourceUser.access_token;
		auth.mExpires = String.valueOf(sourceUser.expire_in);
		auth.mLongExpires = String.valueOf(sourceUser.long_expire_in);
		auth.mUName = sourceUser.nickname;
		auth.mAvatar = sourceUser.avatar;
		auth.mBig_Avatar = sourceUser.s_avatar;
		if (sourceUser.activation == null)
			sourceUser.activation = "true";
		auth.mActivate = Boolean.valueOf(sourceUser.activation);
		return auth;
	}

	public String[] parseSwitchResponse(String response) throws ObraTixExceptionCode{
		try{
		JSONObject jObject = checkIsJSONObject(response);
		checkJSONResponse(jObject);

		// Positions are fixed: find-password state, find-password URL, user-agreement state, each
		// empty when absent.
		String[] arr = new String[3];
		arr[0] = jObject.optString("find_password_state","");
		arr[1] = jObject.optString("find_password_url","");
		arr[2] = jObject.optString("user_agreement_state","");

		return arr;
		}catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * 解析JSONobject是否出错
	 *
	 * @throws ObraTixExceptionCode code不为0时抛出
	 */
	public static void checkJSONResponse(JSONObject jObject) throws ObraTixExceptionCode {
		// A missing "code" reads as -1 and is rejected, so a reply must state code 0 to pass.
		int status = jObject.optInt("code", -1);
		if (status != 0) {
			String message = jObject.optString("message", "invalid response");
			throw new ObraTixExceptionCode(status, message, jObject);
		}
	}

	public static String parseResponse4Water(String response) throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			return jObject.optString("key");
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * 能否解析成JSONObject, 如果不能, 抛出的异常里也已经包含响应数据
	 *
	 * @throws JSONException
	 * @throws ObraTixExceptionCode
	 */
	public static JSONObject checkIsJSONObject(String response) throws JSONException, ObraTixExceptionCode {
		if (TextUtils.isEmpty(response)) {
			throw new ObraTixExceptionCode(ObraTixExceptionCode.E_RESPONSE_EMPTY);
		}
		// nextValue reads only the first JSON value, so text after a complete leading object is
		// not examined here.
		JSONTokener jTokener = new JSONTokener(response);
		Object tObject = jTokener.nextValue();
		// Arrays, strings, numbers and the JSON null literal are all rejected, since none is a
		// JSONObject; malformed text throws JSONException from nextValue instead.
		if (tObject == null || !(tObject instanceof JSONObject)) {
			// The raw response is appended to the standard message so the failing payload is
			// visible in the exception.
			throw new ObraTixExceptionCode(ObraTixExceptionCode.E_JSON_RESOLVE_ERROR,
					ObraTixExceptionCode.getErrorMessage(ObraTixExceptionCode.E_JSON_RESOLVE_ERROR) + response);
		}
		return (JSONObject) tObject;
	}

	public MyCardOrder parseBuildMycardOrderResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			String order_no = jObject.optString("order_no");
			String auth_code = jObject.optString("auth_code");
			MyCardOrder order = new MyCardOrder();
			order.setOrder_no(order_no);
			order.setAuth_code(auth_code);
			return order;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public int parseNotifyMycardResponse(String response)
			throws ObraTixExceptionCode {
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			// A missing "status" gives 0.
			return jObject.optInt("status");
		} catch (JSONException e) {
			// Parse errors are reported as E_JSON_RESOLVE_ERROR without the original exception.
			throw new ObraTixExceptionCode(ObraTixExceptionCode.E_JSON_RESOLVE_ERROR);
		}
	}

	public static BindInforData parseGetUserInforResponse(Context context,String response) throws ObraTixExceptionCode{
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			int code = jObject.optInt("code");
			String message = jObject.optString("message");
			BindInforData bindInforData = new BindInforData(code,message);

			String data = jObject.optString("data");
			JSONObject jsonObject = checkIsJSONObject(data);
			bindInforData.setTel(jsonObject.optString("tel"));
			bindInforData.setCountryCode(jsonObject.optString("country_code"));
			bindInforData.setCountryId(jsonObject.optInt("country_id"));
			bindInforData.setTelDisplayName(jsonObject.optString("tel_display_name"));
			bindInforData.setTelEffectiveState(jsonObject.optInt("tel_effective_state"));
			// An absent "empty_pwd" is read as true.
			bindInforData.setEmptyPwd(jsonObject.optBoolean("empty_pwd",true));
			bindInforData.setNickName(jsonObject.optString("nickname"));
			return bindInforData;
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	public CommonResult parseGetCommonResultResponse(Context context,String response) throws ObraTixExceptionCode{
		try {
			JSONObject jObject = checkIsJSONObject(response);
			checkJSONResponse(jObject);
			int code = jObject.optInt("code");
			String message = jObject.optString("message");
			// As with the other result wrappers, the code here is always 0 after
			// checkJSONResponse.
			return new CommonResult(code,message);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	@Override
	public String toString() {
		// mLongExpires is not included in this text.
		return "ObraTixAuth [mMid=" + mMid + ", mAccessKey=" + mAccessKey + ", mExpires=" + mExpires + ", mUName="
				+ mUName + ", mAvatar=" + mAvatar + ", mBig_Avatar=" + mBig_Avatar + ", third_accessKey="
				+ third_accessKey + ", mActivate=" + mActivate + ", mRsa=" + mRsa + ", mCoupon=" + mCoupon
				+ "," + " mNotice=" + mNotice + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order defines the parcel layout read back by the Parcel constructor.
		dest.writeString(mMid);
		dest.writeString(mAccessKey);
		dest.writeString(mExpires);
		dest.writeString(mLongExpires);
		dest.writeString(mUName);
		dest.writeString(mAvatar);
		dest.writeString(mBig_Avatar);
		dest.writeString(third_accessKey);
		dest.writeByte((byte) (mActivate ? 1 : 0));
		dest.writeParcelable(mRsa, flags);
		dest.writeParcelable(mCoupon, flags);
		dest.writeParcelable(mNotice, flags);
	}
}
