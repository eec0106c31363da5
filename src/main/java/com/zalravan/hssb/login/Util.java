/*
 * Reads battery, charging, Wi-Fi and Bluetooth state on demand and returns each as a string.
 * Nothing is cached, so every call queries the system again.
 */
package com.zalravan.hssb.login;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

/**
 * Device state that the title bar shows, as strings.
 */
public class Util {
	private Context mContext;

	public Util(Context context) {
		mContext = context;
	}

	private Intent batteryStatus() {
		// Registering a null receiver for the sticky battery broadcast returns its last Intent
		// without subscribing, or null if none was ever sent.
		return mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public String returnBatteryLevel() {
		Intent battery = batteryStatus();
		if (battery == null) {
			return "0";
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing extras come back as -1, and a zero scale would divide by zero, so both give "0".
		if (level < 0 || scale <= 0) {
			return "0";
		}
		// The result is a float, so level 55 of scale 100 gives "55.0", not "55".
		return String.valueOf(level * 100.0f / scale);
	}

	public String returnChargingState() {
		Intent battery = batteryStatus();
		// Any nonzero plugged value counts as charging.
		return String.valueOf(battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
	}

	public String isWifiEnabled() {
		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return String.valueOf(wm != null && wm.isWifiEnabled());
	}

	public String returnBluetoothState() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return String.valueOf(adapter != null && adapter.isEnabled());
	}
}
