package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API's BitmapDescriptorFactory.
 */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int aResId) {
		return new BitmapDescriptor(aResId);
	}
}
