/*
 * Builds the SDK's shared services and publishes them through public static fields that the rest
 * of the SDK reads directly. The fields stay null until loadClasses runs, so it must be called
 * before CoreModel.init or any request. Calling it again replaces every field with new objects,
 * including a new cached thread pool.
 */
package com.obratix.android;

import android.content.Context;

import com.obratix.android.api.BSGameSdkAuthApi;
import com.obratix.android.api.IBSGameSdkAuthApi;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.helper.ApiHelper;
import com.obratix.android.helper.UserDAO;
import com.obratix.android.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the SDK's shared parts. loadClasses fills them once, before CoreModel.init reads utils.
 */
public class ObraTixLoader {
	public static IUtils utils;
	public static ObraTixConstant constant;
	public static IBSGameSdkAuthApi authApi;
	public static ApiHelper apiHelper;
	public static UserDAO userDAO;
	public static ExecutorService httpExecutorService;

	public static void loadClasses(Context context) {
		// Only the application context reaches ApiHelper and UserDAO, so neither keeps an Activity
		// alive.
		Context appContext = context.getApplicationContext();
		utils = new Utils();
		constant = new ObraTixConstant();
		authApi = new BSGameSdkAuthApi();
		httpExecutorService = Executors.newCachedThreadPool();
		apiHelper = ApiHelper.getInstance().init(appContext);
		userDAO = UserDAO.getInstance().init(appContext);
	}
}
