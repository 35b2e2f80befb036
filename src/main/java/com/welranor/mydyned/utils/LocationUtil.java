/*
 * Static fields hold the last Android and Baidu fixes, their lower-case country codes and a ping
 * flag, so any screen can read what an earlier step stored. fetchLocation, the one instance
 * method, answers from a cached fix if any provider has one. Otherwise it listens on every enabled
 * provider and reports the first fix. getCountryCode turns a Location into a code through the
 * platform Geocoder, while getBDCountryCode reads the code from a BDLocation.
 */
package com.welranor.mydyned.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.List;

/**
 * The device's last fixes (Android and Baidu), their country codes and the result of the server
 * ping, kept for the whole process. Codes are "" until known.
 */
public class LocationUtil {
	private static Location sMyLocation;
	private static BDLocation sMyBDLocation;
	/**
	 * Both start as "", and the setters map null to "", so the getters never return null.
	 */
	private static String sCountryCode = "";
	private static String sBDCountryCode = "";
	private static boolean sPingGoogleSucceded = false;

	/**
	 * Called synchronously inside fetchLocation for a cached fix, or on the main thread for a
	 * fresh one. It is never called if no provider yields a fix.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location aLocation);
	}

	/**
	 * Reports the last known fix of any enabled provider at once; without one, the first fix
	 * that an enabled provider sends.
	 */
	public void fetchLocation(Context aContext, final LocationResult aResult) {
		final LocationManager lm = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			// true asks only for enabled providers. With none enabled, nothing is requested and
			// aResult is never called.
			List<String> providers = lm.getProviders(true);
			// The first provider with a cached fix wins, whatever the fix's age or accuracy, in
			// the order LocationManager lists them.
			for (String provider : providers) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					aResult.gotLocation(last);
					return;
				}
			}
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location aLocation) {
					// One listener serves all providers, so removing it after the first fix stops
					// updates from every provider.
					lm.removeUpdates(this);
					aResult.gotLocation(aLocation);
				}

				@Override
				public void onStatusChanged(String aProvider, int aStatus, Bundle aExtras) {
				}

				@Override
				public void onProviderEnabled(String aProvider) {
				}

				@Override
				public void onProviderDisabled(String aProvider) {
				}
			};
			for (String provider : providers)
				lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** The ISO country code of the place, lower case, or "" when the geocoder can't tell. */
	public static String getCountryCode(Context aContext, Location aLocation) {
		try {
			// Geocoder does a blocking lookup that may need the network, so call this off the main
			// thread. It asks for at most one address.
			List<Address> list = new Geocoder(aContext).getFromLocation(aLocation.getLatitude(), aLocation.getLongitude(), 1);
			if (list != null && !list.isEmpty() && list.get(0).getCountryCode() != null)
				return list.get(0).getCountryCode().toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getBDCountryCode(BDLocation aLocation) {
		String code = aLocation.getCountryCode();
		// A null code from the BDLocation becomes "".
		return code == null ? "" : code.toLowerCase();
	}

	public static void setMyLocation(Location aLocation) { sMyLocation = aLocation; }
	public static void setMyLocation(BDLocation aLocation) { sMyBDLocation = aLocation; }
	public static Location getMyLocation() { return sMyLocation; }
	public static BDLocation getMyBDLocation() { return sMyBDLocation; }
	public static String getCountryCode() { return sCountryCode; }
	public static void setCountryCode(String aCode) { sCountryCode = aCode == null ? "" : aCode; }
	public static String getBDCountryCode() { return sBDCountryCode; }
	public static void setBDCountryCode(String aCode) { sBDCountryCode = aCode == null ? "" : aCode; }
	public static void setPingGoogleSuccess(boolean aSuccess) { sPingGoogleSucceded = aSuccess; }
	public static boolean isPingGoogleSucceded() { return sPingGoogleSucceded; }
}
