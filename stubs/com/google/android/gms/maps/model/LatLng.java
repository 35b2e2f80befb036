package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API's LatLng: a plain coordinate pair.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double aLatitude, double aLongitude) {
		latitude = aLatitude;
		longitude = aLongitude;
	}

	@Override
	public String toString() {
		return "LatLng(" + latitude + "," + longitude + ")";
	}
}
