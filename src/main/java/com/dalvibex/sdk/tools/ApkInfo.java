/*
 * Gathers device and app facts for the init request; the IMEI and MAC lookups give an empty string
 * on null or on any failure.
 */
package com.dalvibex.sdk.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class ApkInfo {
	/** The stored "random_id", made and stored on first use. */
	public static String getRandomId(Context context, SharedPreferences sharedPreferences) {
		// commit writes synchronously, so the id is stored before it is returned and every later
		// call gets the same value.
		String randomId = sharedPreferences.getString("random_id", null);
		if (null == randomId) {
			randomId = UUID.randomUUID().toString();
			sharedPreferences.edit().putString("random_id", randomId).commit();
		}
		return randomId;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws a SecurityException, and a null
			// manager fails too; both end in the catch.
			String imei = tm.getDeviceId();
			return null == imei ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// A null connection info also fails into the catch.
			String mac = wm.getConnectionInfo().getMacAddress();
			return null == mac ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getGameVersion(Context context) {
		try {
			// Only a missing package is caught; a package without a versionName gives null, not an
			// empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
