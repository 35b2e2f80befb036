package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps API's CameraUpdateFactory.
 */
public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition aPosition) {
		return new CameraUpdate(aPosition);
	}

	public static CameraUpdate newLatLngZoom(LatLng aTarget, float aZoom) {
		return new CameraUpdate(new CameraPosition(aTarget, aZoom));
	}
}
