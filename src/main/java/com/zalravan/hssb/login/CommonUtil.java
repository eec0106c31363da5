/*
 * Static helpers for storage paths, copying an asset to a file, current date strings in fixed
 * patterns, device and line identifiers, a model check and network reachability. The date helpers
 * share one private formatter routine. The three isAvailableNetwork overloads build on each other,
 * and the Handler form posts its answer as a message instead of returning it.
 */
package com.zalravan.hssb.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
	public static String getInternalStoragePath() {
		// Returns the absolute path of Environment's external storage directory.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void makeDirs(String path) {
		// Creates missing parent folders too; the boolean result is dropped, so an existing folder
		// and a failed create look the same.
		new File(path).mkdirs();
	}

	public static void copyAssetsToSDCard(Context context, String assetName, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		// Streams the asset into destPath in 8 KB chunks. A missing asset or a write error is
		// printed and not rethrown, so the caller gets no signal, and the destination may hold
		// only part of the data.
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed whether or not the copy failed.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new SimpleDateFormat is built on every call because that class keeps mutable state.
	 * Locale.US keeps digits and field names ASCII whatever the device locale is.
	 */
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	public static String getCurrentDateTime() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentYYYYMMDD2() {
		return now("yyyy-MM-dd");
	}

	public static String getCurrentYYYYMMDDHHMMSS() {
		return now("yyyyMMddHHmmss");
	}

	public static int getWeekday() {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the default time zone.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null, so callers always get a string, which is empty when there is no
		// id.
		return (id == null) ? "" : id;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service and a null line number both end as an empty string.
		String number = (tm == null) ? null : tm.getLine1Number();
		return (number == null) ? "" : number;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd" + 오전/오후 + "hh:mm" (17 characters), "" when unreadable.
	 */
	public static String dbDateToEasyLoginDate(String dbDate) {
		try {
			// Any parse failure, including null input, lands in the catch and yields an empty
			// string.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dbDate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// A stored 14:05 becomes 오후 followed by 02:05 on the 12-hour clock, joined to the date
			// with no spaces.
			String ampm = (cal.get(Calendar.AM_PM) == Calendar.AM) ? "오전" : "오후";
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) + ampm
					+ new SimpleDateFormat("hh:mm", Locale.US).format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isQ7Device() {
		// This is a substring match, so any model name containing Q7 counts, SB-Q7 for example.
		return Build.MODEL != null && Build.MODEL.contains("Q7");
	}

	public static boolean isAvailableNetwork(Context context) {
		return isAvailableNetwork(context, false);
	}

	/**
	 * @param isWifiOnly true: only a connected Wi-Fi network counts
	 */
	public static boolean isAvailableNetwork(Context context, boolean isWifiOnly) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With isWifiOnly set, a connected mobile network still gives false.
		return info != null && info.isConnected() && (!isWifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static void isAvailableNetwork(Context context, boolean isWifiOnly, Handler handler, int id) {
		// The result travels as the message's what. The caller's id rides in arg1, so one handler
		// can tell which check answered.
		int what = isAvailableNetwork(context, isWifiOnly) ? ServiceCommon.MSG_NETWORK_CHECK_CONNECTED
				: ServiceCommon.MSG_NETWORK_CHECK_DISCONNECTED;
		handler.sendMessage(handler.obtainMessage(what, id, 0));
	}
}
