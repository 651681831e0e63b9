/*
 * Empties ObraTixHelper.resultMap, the shared store that waiting calls read their replies from.
 */
package com.obratix.android;

import com.obratix.android.helper.ObraTixHelper;

/**
 * The replies the SDK's screens hand back to waiting calls.
 */
public class ObraTixResult {

	/**
	 * Starts with no reply stored, so a call never reads one left from before initialize.
	 */
	public static void init() {
		ObraTixHelper.resultMap.clear();
	}
}
