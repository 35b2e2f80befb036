package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil. Availability is a setting, by default
 * ConnectionResult.SUCCESS so the app's Play services paths (GCM, Google map) run.
 */
public class GooglePlayServicesUtil {
	private static int sAvailability = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context aContext) {
		return sAvailability;
	}

	/** Test hook: the code isGooglePlayServicesAvailable answers, e.g. ConnectionResult.SERVICE_MISSING. */
	public static void setAvailability(int aResultCode) {
		sAvailability = aResultCode;
	}
}
