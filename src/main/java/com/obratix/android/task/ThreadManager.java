/*
 * Holds the current LoginCheckedThread in a static field that callers set; threadDismiss dismisses
 * it and clears the field.
 */
package com.obratix.android.task;

import com.obratix.android.api.LoginCheckedThread;

/**
 * Keeps the one checker thread of an offline password login.
 */
public class ThreadManager {
	public static LoginCheckedThread mLoginCheckedThread;

	/**
	 * Stops the running checker, if any, before a new one replaces it.
	 */
	public static void threadDismiss() {
		if (mLoginCheckedThread != null) {
			mLoginCheckedThread.dismiss();
			mLoginCheckedThread = null;
		}
	}
}
