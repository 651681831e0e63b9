/*
 * Supplies the SDK's fixed identity values; every field is a static constant, so any instance
 * returns the same name, SDK version and API version, and isSDK is always true.
 */
package com.obratix.android;

/**
 * Fixed facts about this SDK build, read by ObraTix when it fills CoreModel: the SDK name and
 * version sent with every request, whether it runs as the SDK, and the server API version.
 */
public class ObraTixConstant {
	private static final String SDK_NAME = "obratix";
	private static final String SDK_VERSION = "1.0.0";
	private static final String API_VERSION = "1";

	public String getSDK_NAME() {
		return SDK_NAME;
	}

	public String getSDK_Version() {
		return SDK_VERSION;
	}

	public boolean isSDK() {
		return true;
	}

	public String getVersion() {
		return API_VERSION;
	}
}
