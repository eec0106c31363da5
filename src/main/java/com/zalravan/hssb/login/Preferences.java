/*
 * Wraps one private SharedPreferences file with typed getters and setters for study state,
 * customer number and name, push registration id, the outcome of a server request and the Wi-Fi
 * level. Every setter writes with commit(), which blocks until the value is stored, so a read
 * right after sees it. Getters fall back to 0 or an empty string when a key was never written.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in SharedPreferences.
 */
public class Preferences {
	private static final String PREF_NAME = "login_preferences";

	private static final String KEY_STUDYING = "Studying";
	private static final String KEY_CUSTOMER_NO = "CustomerNo";
	private static final String KEY_CUSTOMER_NAME = "CustomerName";
	private static final String KEY_GCM_REGISTRATION_ID = "GCMRegistrationId";
	private static final String KEY_SERVER_REQUEST_SUCCESS = "ServerRequestSuccess";
	private static final String KEY_WIFI_LEVEL = "WifiLevel";

	public static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setStudying(Context context, boolean isStudying) {
		getPref(context).edit().putBoolean(KEY_STUDYING, isStudying).commit();
	}

	public static void setCustomerNo(Context context, int customerNo) {
		getPref(context).edit().putInt(KEY_CUSTOMER_NO, customerNo).commit();
	}

	public static int getCustomerNo(Context context) {
		return getPref(context).getInt(KEY_CUSTOMER_NO, 0);
	}

	public static void setCustomerName(Context context, String customerName) {
		getPref(context).edit().putString(KEY_CUSTOMER_NAME, customerName).commit();
	}

	public static String getGCMRegistrationId(Context context) {
		return getPref(context).getString(KEY_GCM_REGISTRATION_ID, "");
	}

	public static void setServerRequestSuccess(Context context, boolean isSuccess) {
		getPref(context).edit().putBoolean(KEY_SERVER_REQUEST_SUCCESS, isSuccess).commit();
	}

	/**
	 * Takes the SharedPreferences object itself, so a caller that already holds one skips the
	 * lookup. It must be this file for the key to match.
	 */
	public static int getWifiSignalLevel(SharedPreferences prefs) {
		return prefs.getInt(KEY_WIFI_LEVEL, 0);
	}
}
