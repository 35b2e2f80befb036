/*
 * Static checks on the device: network state through ConnectivityManager, the package's own
 * version, display metrics, e-mail syntax and whether Google Play services is available. Every
 * call reads the current state afresh, and nothing is cached.
 */
package com.welranor.mydyned.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Device, network and package facts the screens ask for.
 */
public final class AppUtils {

	private static NetworkInfo activeNetwork(Context aContext) {
		ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no active network, for example in airplane mode. The callers
		// below treat null as not connected.
		return cm.getActiveNetworkInfo();
	}

	/** True when the active network is connected. */
	public static boolean IsNetworkConnected(Context aContext) {
		NetworkInfo ni = activeNetwork(aContext);
		return ni != null && ni.isConnected();
	}

	/** True when the connected active network is mobile data (not Wi-Fi). */
	public static boolean isMobileDataConnected(Context aContext) {
		NetworkInfo ni = activeNetwork(aContext);
		// Wi-Fi, Ethernet and every other type return false even when connected.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** The package's versionName, "" when it cannot be read. */
	public static String getAppVersionName(Context aContext) {
		try {
			// Flags 0 load only the basic PackageInfo, which is enough for versionName and
			// versionCode.
			return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The package's versionCode, 0 when it cannot be read. */
	public static int getAppVersionCode(Context aContext) {
		try {
			return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Screen width in pixels. */
	public static int GetScreenWidth(Context aContext) {
		return aContext.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int GetScreenHeight(Context aContext) {
		return aContext.getResources().getDisplayMetrics().heightPixels;
	}

	/** The logical density: 1 for mdpi, 2 for xhdpi, 3 for xxhdpi and so on. */
	public static float getDeviceDensityTypeFloat(Context aContext) {
		return aContext.getResources().getDisplayMetrics().density;
	}

	public static boolean validateEmail(String aEmail) {
		// Checks syntax only, against the platform pattern. aEmail must not be null, because
		// matcher(null) throws.
		return Patterns.EMAIL_ADDRESS.matcher(aEmail).matches();
	}

	public static boolean IsGooglePlayServiceInstalled(Context aContext) {
		// Any other result, such as a missing or outdated install, returns false.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(aContext) == ConnectionResult.SUCCESS;
	}
}
