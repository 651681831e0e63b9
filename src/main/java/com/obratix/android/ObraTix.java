/*
 * Entry point that wraps an account, payment and tracking backend behind IBSGameSdk, built once
 * through initialize and shared through getInstance. Initialization sets up the HTTP client,
 * resources and config fetches before any request can be made. Each account call (register, login,
 * logout, isLogin, getUserInfo, destroyUser) runs one helper request on a new thread and maps the
 * JSON reply to the listener the same way: result 1 gives onSuccess, other results give onFailed
 * with the server's error_code and error_msg, and an empty or unparsable reply gives onError 2001.
 * notifyZone and createRole store the current server and role in CoreModel, and pay refuses to
 * start until a role is set. Listener callbacks run on those worker threads unless a dialog or a
 * main-looper post is involved.
 */
package com.obratix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.base.router.launcher.Router;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.CollectApiTask;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.GSCallback;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.net.CommonParamsInterceptor;
import com.obratix.android.net.Host;
import com.obratix.android.pay.impl.ProductConsumer;
import com.obratix.android.pay.model.IOrderSupplement;
import com.obratix.android.service.PushAuthService;
import com.obratix.android.trackdata.TrackDataApi;
import com.obratix.android.userinforbind.ui.UserCenterActivity;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;
import com.obratix.android.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.http.lib.HttpClientUtils;
import com.http.lib.config.HttpConfig;
import com.http.lib.cookie.store.MemoryCookieStore;

import java.lang.reflect.Constructor;
import java.util.Map;

import okhttp3.Interceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class ObraTix implements IBSGameSdk
{
	/**
	 * The Activity given at initialization; it is used as the context for every helper, dialog,
	 * toast and activity start, including when a caller passes another context.
	 */
	Activity mContext;
	/**
	 * Thread on which showConnectNetwork builds its dialog: the caller's handler, or one bound to
	 * the thread that ran the constructor.
	 */
	private Handler mHandler;
	/**
	 * Localized text used as the message of every 2001 error; read once in the constructor.
	 */
	private String severErrorMessage;
	/**
	 * Singleton slot; it stays null until initialize first runs, so getInstance returns null
	 * before that.
	 */
	private static ObraTix mInstance;
	
	private static final int DEFAULT_TIME = 10;
	/**
	 * Host-game callback, assigned only after the constructor returns, so nothing inside the
	 * constructor can reach it.
	 */
	public GSCallback mGSCallback;
	
	@SuppressWarnings("static-access")
	private ObraTix(boolean debug, Activity context, String merchant_id, String app_id,String server_id,String app_key, Handler mHandler){
		
		// A missing or unloadable native library is only logged, and setup goes on without it.
		try {
			System.loadLibrary("bsutils");
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtils.printThrowableStackTrace(e);
		}
		Utils.initApplicationContext(context);
		// Must run before CoreModel.init, which reads SDK name and version values from
		// ObraTixLoader.constant.
		ObraTixLoader.loadClasses(context);
		CoreModel.init(context,merchant_id,app_id,server_id,app_key,ObraTixLoader.constant.getSDK_NAME(),ObraTixLoader.constant.getSDK_Version(),ObraTixLoader.constant.isSDK(),ObraTixLoader.constant.getVersion());
		this.mContext = context;
		// Handler() with no arguments binds to the current thread's Looper and throws if that
		// thread has none, so without a supplied handler the constructor must run on a looper
		// thread such as the UI thread.
		if(null != mHandler)
		{
			this.mHandler = mHandler;
		}
		else
		{
			this.mHandler = new Handler();
		}
		// Connectivity is only logged here; the config fetches below are issued either way.
		if(ObraTixLoader.utils.isConnectingToInternet(mContext))
		{
			LogUtils.d("已連接網路");
		}
		else
		{
			LogUtils.d("未連接網路");
		}
		
		LogUtils.d("debug:" + this +" BSGame");
		
		// Config, pay config and switch info are requested before any account call can be made
		// through the new instance.
		ObraTixHelper helper = new ObraTixHelper(mContext);
		helper.doGetConfig();
		helper.doGetPayConfig();
		helper.doGetSwitchInfo();
		CollectApiTask.init(context);
		// BSGameSDKR must already be initialized, which initialize does before calling this
		// constructor.
		severErrorMessage = mContext.getResources().getString(BSGameSDKR.string.obratix_server_return_error);

		this.orderSupply();
		// Uses the application context so the scheduled consumer does not hold the Activity.
		new ProductConsumer(context.getApplicationContext()).scheduleConsume();
	}
	
	/**
	 * Builds the supplement class by name and a public no-argument constructor; any Throwable,
	 * such as the class being absent, is logged and leaves orderSupplement null, so the step is
	 * just skipped.
	 */
	private void orderSupply()
	{
		IOrderSupplement orderSupplement = null;
		try
		{
			Class<?> clazz = Class.forName("com.obratix.android.pay.model.MycardSupplement");
			Constructor<?> im = clazz.getConstructor();
			orderSupplement = (IOrderSupplement) im.newInstance();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			LogUtils.printThrowableStackTrace(e);
		}
		if(orderSupplement != null)
		{
			orderSupplement.orderSupplement(mContext);
		}
	}

	public static ObraTix getInstance()
	{
		return mInstance;
	}

	/**
	 * Only the first call builds the instance; later calls ignore every argument, including a new
	 * callback or handler, and return the existing one. Resources and the HTTP client are set up
	 * first because the constructor both reads string resources and sends requests.
	 */
	public static ObraTix initialize(boolean debug, Activity context, String merchant_id, String app_id, String server_id, String app_key, Handler mHandler, GSCallback gsCallback)
	{
		if(null == mInstance)
		{
			// Must come before the constructor, which reads BSGameSDKR.string values.
			BSGameSDKR.init(context.getApplicationContext());
			// Every request goes through CommonParamsInterceptor, with a retry and a connect, read
			// and write timeout of DEFAULT_TIME each; set before the constructor, whose config and
			// switch fetches are signed too.
			HttpConfig httpConfig = new HttpConfig.Builder(context.getApplicationContext())
					.setProbePath("/gapi/client/config")
					.setCookieStore(new MemoryCookieStore())
					.setConnectTimeout(DEFAULT_TIME)
					.setReadTimeout(DEFAULT_TIME)
					.setWriteTimeout(DEFAULT_TIME)
					.setDebug(false)
					.setRetry(true)
					.setFactory(null)
					.setInterceptors(new Interceptor[]{new CommonParamsInterceptor()})
					.build();

			HttpClientUtils.getInstance().init(context.getApplicationContext()).config().setHttpClient(httpConfig);
			mInstance = new ObraTix(debug, context, merchant_id, app_id, server_id, app_key, mHandler);
			mInstance.mGSCallback = gsCallback;
			// Exception-code and result tables, Facebook, AppsFlyer, routing, hosts, tracking and
			// push are all set up after the instance exists.
			ObraTixExceptionCode.init();
			ObraTixResult.init();
			facebookInit(context);
			appsflyerInit(context);
			init(context);
		}
		return mInstance;
	}
	/**
	 * Routing, host, tracking and push setup, in that order; it runs once, from the first
	 * initialize call only.
	 */
	private static void init(Activity context){

		Router.init(context.getApplication());
		Host.init();
		TrackDataApi.initTrack(context.getApplication());
		PushAuthService.checkPopAuthDialog();
		PushAuthService.startPushDefault();
	}
	public static void appsflyerInit(Activity context){
	}

	/**
	 * Initializes the Facebook SDK and activates app events only when not yet initialized; an
	 * exception is logged, and the return value reports the final initialized state, so false
	 * means setup failed.
	 */
	public static boolean facebookInit(Activity context) {
		try {
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(context.getApplicationContext());
				AppEventsLogger.activateApp(context.getApplication());
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		return FacebookSdk.isInitialized();
	}

	public Activity getContext()
	{
		return mContext;
	}
	
	/**
	 * Unlike login, this checks connectivity first; when offline it shows the network dialog,
	 * which ends in onError 2002 instead of a request.
	 */
	public void register(final CallbackListener listener)
	{
		new Thread()
		{
			public void run()
			{
				if(ObraTixLoader.utils.isConnectingToInternet(mContext))
				{
					ObraTixHelper helper = new ObraTixHelper(mContext);
					String mResponse = helper.doReg();
					// A null or empty reply becomes onError 2001, the same as unparsable JSON.
					if(null != mResponse && !mResponse.equalsIgnoreCase(""))
					{
						try
						{
							JSONObject json = new JSONObject(mResponse);
							if(1 == json.getInt("result"))
							{
								Bundle mBundle = new Bundle();
								// On success the whole raw reply is passed on under "result", not
								// split into fields.
								mBundle.putString("result", mResponse);
								listener.onSuccess(mBundle);
							}
							else
							{
								// A failure reply without error_code or error_msg throws
								// JSONException here, so it also ends as onError 2001.
								listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
							}
						}
						catch (JSONException e)
						{
							LogUtils.printExceptionStackTrace(e);
							listener.onError(new ObraTixError(2001, severErrorMessage));
						}
					}
					else
					{
						listener.onError(new ObraTixError(2001, severErrorMessage));
					}
				}
				else
				{
					showConnectNetwork(listener);
				}
			}
		}.start();
	}
	
	@Override
	public void login(final CallbackListener listener){
		new Thread(){
			public void run(){
				ObraTixHelper helper = new ObraTixHelper(mContext);
				String mResponse = helper.doLogin();
				// Only whether a reply arrived is logged; the body, which carries tokens, is
				// masked.
				LogUtils.e("login_response:" + (null == mResponse ? null : "***"));
				if(null != mResponse && ! mResponse.equalsIgnoreCase("")){
					try {
						JSONObject json = new JSONObject(mResponse);
						if(1 == json.getInt("result")){
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							// optString turns a missing field into an empty string, so callers get
							// "" rather than null for absent values.
							mBundle.putString("uid", json.optString("uid"));
							mBundle.putString("username", json.optString("username"));
							mBundle.putString("nickname", json.optString("nickname"));
							mBundle.putString("access_token", json.optString("access_token"));
							mBundle.putString("expire_times", json.optString("expire_times"));
							mBundle.putString("refresh_token", json.optString("refresh_token"));
							listener.onSuccess(mBundle);
							// Push setup is restarted only after the listener has been told of the
							// success.
							PushAuthService.startPushDefault();
						}else{
							listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
						}
					}catch(JSONException e){
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, severErrorMessage));
					}
				}else{
					listener.onError(new ObraTixError(2001, severErrorMessage));
				}
			}
		}.start();
	}
	@Override
	public void destroyUser(final CallbackListener listener){
		new Thread(){
			public void run(){
				ObraTixHelper helper = new ObraTixHelper(mContext);
				String mResponse = helper.destroyUser();
				LogUtils.e("login_response:" + mResponse);
				if(null != mResponse && ! mResponse.equalsIgnoreCase("")){
					try {
						JSONObject json = new JSONObject(mResponse);
						if(1 == json.getInt("result")){
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							mBundle.putString("voucher_no", json.optString("voucher_no"));
							listener.onSuccess(mBundle);
						}else{
							listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
						}
					}catch(JSONException e){
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, severErrorMessage));
					}
				}else{
					listener.onError(new ObraTixError(2001, severErrorMessage));
				}
			}
		}.start();
	}
	
	@Override
	public void showUserCenterView(Activity context)
	{
		new Thread()
		{
			public void run()
			{
				
				// The tourist check comes first, so if both flags are true the tourist branch is
				// taken and the user center does not open.
				boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(mContext);
				boolean isLogined = ObraTixLoader.utils.checkIsLogined(mContext);
								
				if ( !isTouristLogined && !isLogined)
				{
					// With nobody logged in, the host is told at once that the user center closed,
					// so it need not wait for a screen that never opens.
					LogUtils.d("ObraTix","is not login");					
					//沒登入
					userCenterCallback();
				}
				else if(isTouristLogined)
				{
					//遊客登入
					userCenterCallback();					
					LogUtils.d("ObraTix","is tourist login");
					// Toasts must be shown on the main thread, so the message is posted to the
					// main looper from this worker thread.
					Handler handler = new Handler(Looper.getMainLooper());
					
					 handler.post(new Runnable()
				        {
				         
				            public void run()
				            {   
				            	
				            	String message =mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_please_update_your_account_first"));
				               ToastUtil.showCustomToast(mContext,message);
				            }
				        });
				} 
				else if(isLogined)
				{
					//正常登入
					Intent intent = new Intent(mContext, UserCenterActivity.class);
					// Started from the worker thread with the initialization Activity as context,
					// so no new-task flag is set.
					mContext.startActivity(intent);
					
				}
			}
		}.start();
	}

	/**
	 * Posts didUserCenterViewClosed to the main thread; when no callback was registered at the
	 * time of the check, nothing is posted.
	 */
	public void userCenterCallback(){
		if(ObraTix.getInstance().mGSCallback != null){
			Handler handler = new Handler(Looper.getMainLooper());
			
			 handler.post(new Runnable()
		        {
		         
		            public void run()
		            {   
		               ObraTix.getInstance().mGSCallback.didUserCenterViewClosed();	
		            }
		        });
		}
	}
	
	@Override
	public void logout(final CallbackListener listener){
		new Thread(){
			public void run(){
				ObraTixHelper helper = new ObraTixHelper(mContext);
				String mResponse = helper.doLogout();
				if(null != mResponse && ! mResponse.equalsIgnoreCase("")){
					try {
						JSONObject json = new JSONObject(mResponse);
						if(1 == json.getInt("result")){
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							mBundle.putString("tips", mContext.getResources().getString(BSGameSDKR.string.obratix_logout_success));
							listener.onSuccess(mBundle);
						}else{
							listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
						}
					}catch(JSONException e){
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, severErrorMessage));
					}
				}else{
					listener.onError(new ObraTixError(2001, severErrorMessage));
				}
			}
		}.start();
	}
	
	/**
	 * Same as the full pay call with currency fixed to "TWD".
	 */
	public void pay(final String uid, final String username, final String role, final String serverId, 
			final int fee, final int game_money, final String order_id, final String description, final String attach, final String callback, 
			final OrderCallbackListener listener)
	{
		pay(uid, username, role, serverId, fee, game_money, order_id, description, attach, callback, "TWD", listener);
	}
	
	@Override
	public void pay(final String uid, final String username, final String role, final String serverId, 
			final int fee, final int game_money, final String order_id, final String description, final String attach, final String callback,final String currency,
			final OrderCallbackListener listener){
		// The start-of-payment event is recorded on the caller's thread before any check, so it is
		// logged even when the payment is then refused.
		CollectApi collectApi = new CollectApi(mContext, CoreModel.serverId,CoreModel.merchantId,CoreModel.appId,String.valueOf(uid),
				CoreModel.type,CoreModel.app_ver,CoreModel.channel,CoreModel.platform);
		collectApi.pay(0, String.valueOf(fee), username,role,String.valueOf(game_money),order_id,"","",description, 9000,"user_start_pay",-9999,"");
		// CoreModel.role is filled in by notifyZone or createRole; while it is empty the payment
		// fails at once with error 8001, synchronously and without starting a thread.
		if(TextUtils.isEmpty(CoreModel.role)){
			listener.onError(order_id, new ObraTixError(8001, mContext.getResources().getString(BSGameSDKR.string.obratix_notify_zone_before_pay)));
			return;
		}
		new Thread(){
			public void run(){
				LogUtils.d("-------------------->" + uid + " " + username + " " + role);
									
				if(ObraTixLoader.utils.isConnectingToInternet(mContext))
				{
					PayHelper payHelper = new PayHelper(mContext);
					String mResponse = payHelper.pay(uid, username, role, serverId, fee, game_money, order_id, description, attach, callback,currency);
					if(null != mResponse && ! mResponse.equalsIgnoreCase("")){
						try {
							JSONObject json = new JSONObject(mResponse);
							if(1 == json.getInt("result")){
								// A success reply must carry bs_trade_no; if it is missing,
								// getString throws and the order ends as onError 2001.
								String bs_trade_no = json.getString("bs_trade_no");
								listener.onSuccess(order_id, bs_trade_no);
							}else{
								listener.onFailed(order_id, new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
							}
						}catch(JSONException e){
							LogUtils.printExceptionStackTrace(e);
							listener.onError(order_id, new ObraTixError(2001, severErrorMessage));
						}		
							
					}else{
						listener.onError(order_id, new ObraTixError(2001, severErrorMessage));
					}
				}else
				{				
					// Adapts the order listener to the dialog's CallbackListener so the order_id
					// goes back with the 2002 error; the onSuccess slot is left empty, since the
					// dialog only reports errors.
					showConnectNetwork(new CallbackListener(){

						@Override
						public void onSuccess(Bundle bundle) { }

						@Override
						public void onFailed(ObraTixError e) {
							listener.onFailed(order_id, e);
						}

						@Override
						public void onError(ObraTixError e) {
							listener.onError(order_id, e);
						}
						
					});
				}
			}
		}.start();
	}
	
	@Override
	public void isLogin(final CallbackListener listener){
		new Thread(){
			public void run(){
				ObraTixHelper helper = new ObraTixHelper(mContext);
				String mResponse = helper.doCheck();
				if(null != mResponse && ! mResponse.equalsIgnoreCase("")){
					try {
						JSONObject json = new JSONObject(mResponse);
						if(1 == json.getInt("result")){
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							// getBoolean throws if "logined" is absent, so such a reply ends as
							// onError 2001 even when result is 1.
							mBundle.putBoolean("logined", json.getBoolean("logined"));
							listener.onSuccess(mBundle);
						}else{
							listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
						}
					}catch(JSONException e){
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, severErrorMessage));
					}
				}else{
					listener.onError(new ObraTixError(2001, severErrorMessage));
				}
			}
		}.start();
	}
	
	@Override
	public void getUserInfo(final CallbackListener listener){
		new Thread(){
			public void run(){
				ObraTixHelper helper = new ObraTixHelper(mContext);
				// Same field mapping as login plus login time and avatars; missing fields become
				// empty strings.
				String mResponse = helper.geyUserInfo();
				if(null != mResponse && ! mResponse.equalsIgnoreCase("")){
					try {
						JSONObject json = new JSONObject(mResponse);
						if(1 == json.getInt("result")){
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							mBundle.putString("uid", json.optString("uid"));
							mBundle.putString("username", json.optString("username"));
							mBundle.putString("access_token", json.optString("access_token"));
							mBundle.putString("expire_times", json.optString("expire_times"));
							mBundle.putString("refresh_token", json.optString("refresh_token"));
							mBundle.putString("last_login_time", json.optString("last_login_time"));
							mBundle.putString("s_avatar", json.optString("s_avatar"));
							mBundle.putString("avatar", json.optString("avatar"));
							listener.onSuccess(mBundle);
						}else{
							listener.onFailed(new ObraTixError(json.getInt("error_code"), json.getString("error_msg")));
						}
					}catch(JSONException e){
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, severErrorMessage));
					}
				}else{
					listener.onError(new ObraTixError(2001, severErrorMessage));
				}
			}
		}.start();
	}
	
	/**
	 * Stores the server and role in CoreModel and sends them with the current user's uid and
	 * token; normal login is checked first here, unlike showUserCenterView. If nobody is logged
	 * in, nothing is stored or sent.
	 */
	public void notifyZone(final String server_id, final String server_name, final String role_id, final String role_name){
		new Thread(){
			public void run(){
				try{
					boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(mContext);
					boolean isNormalLogined = ObraTixLoader.utils.checkIsLogined(mContext);
					if(isNormalLogined){
						// Set before the request, so the values stay in CoreModel even if the
						// request then fails with ObraTixExceptionCode.
						CoreModel.serverId = server_id;
						CoreModel.serverName = server_name;
						CoreModel.role = role_name;
						CoreModel.role_id = role_id;
						UserParcelable user = new UserModel(mContext).getUserinfo();
						ObraTixLoader.authApi.notifyZone(mContext, String.valueOf(user.uid), user.access_token, server_id, server_name, role_id, role_name);
					}else if(isTouristLogined){
						CoreModel.serverId = server_id;
						CoreModel.serverName = server_name;
						CoreModel.role = role_name;
						CoreModel.role_id = role_id;
						TouristUserParceable touristUser = new TouristUserModel(mContext).getTouristUserinfo();
						ObraTixLoader.authApi.notifyZone(mContext, String.valueOf(touristUser.uid), touristUser.access_token, server_id, server_name, role_id, role_name);
					}
				}catch(ObraTixExceptionCode e){
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}.start();
	}
	
	/**
	 * Returns the SDK version from the loaded constants; it needs initialize to have run
	 * loadClasses first.
	 */
	public String SdkVersion()
	{
		return ObraTixLoader.constant.getSDK_Version();
	}
	
	/**
	 * Posts the dialog to mHandler because an AlertDialog has to be built on a looper thread and
	 * the callers are worker threads.
	 */
	protected void showConnectNetwork(final CallbackListener listener) {
		Runnable mRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(BSGameSDKR.string.obratix_prompt);
				builder.setMessage(BSGameSDKR.string.obratix_net_not_connect_connect_first);
				// Confirming and cancelling both report the same 2002 error, so the listener hears
				// back once in either case.
				builder.setPositiveButton(BSGameSDKR.string.obratix_sure, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onError(new ObraTixError(2002, mContext.getResources().getString(BSGameSDKR.string.obratix_net_not_connect)));
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						listener.onError(new ObraTixError(2002, mContext.getResources().getString(BSGameSDKR.string.obratix_net_not_connect)));
					}
				});
				builder.show();
			}
		};
		mHandler.post(mRunnable);
	}

	@Override
	public void setAccountListener(AccountCallBackListener accountCallBack) {
		mAccountCallBack = accountCallBack;
		
	}
	
	/**
	 * Stored for other code to read; it is null until setAccountListener is called.
	 */
	public AccountCallBackListener mAccountCallBack;
	
	@Override
	public void createRole(final String role, final String role_id)
	{
		new Thread(){
			public void run(){
				try{
					boolean isTouristLogined = ObraTixLoader.utils.checkIsTouristLogined(mContext);
					boolean isLogined = ObraTixLoader.utils.checkIsLogined(mContext);
									
					if ( !isTouristLogined && !isLogined)
					{
						//沒登入
						userCenterCallback();
					}
					else if(isTouristLogined)
					{
						// 遊客登入
						userCenterCallback();					
					} 
					else if(isLogined)
					{					
						//正常登入						
						CoreModel.role = role;
						// Set before the update request, so a later pay call sees a role even if
						// the request fails.
						CoreModel.role_id = role_id;
						UserParcelable user = new UserModel(mContext).getUserinfo();
						ObraTixLoader.authApi.updateRole(mContext, String.valueOf(user.uid), user.access_token,CoreModel.role, CoreModel.role_id);
					}
				}catch(ObraTixExceptionCode e){
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}.start();
	}
	
	/**
	 * Does nothing without an AppsFlyer dev key; otherwise the event is sent both to AppsFlyer and
	 * to CollectApi.
	 */
	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		if (TextUtils.isEmpty(CoreModel.appsflyer_dev_key)) {//appsflyer_dev_key获取失败，返回
			return;
		}
		// Any Throwable from either sink is logged and swallowed, so a tracking failure never
		// reaches the caller; if AppsFlyer throws, the CollectApi copy is skipped.
		try {
			AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), eventName, eventValues);
			CollectApi api = new CollectApi(mContext);
			api.trackEvent(eventName, eventValues);
		} catch (Throwable e) {//NOPMD
			e.printStackTrace();
			LogUtils.printThrowableStackTrace(e);
		}
		
	}	

}
