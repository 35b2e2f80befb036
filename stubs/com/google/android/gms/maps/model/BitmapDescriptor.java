package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API's BitmapDescriptor: names the drawable a marker is drawn with.
 */
public class BitmapDescriptor {
	private final int mResId;

	BitmapDescriptor(int aResId) {
		mResId = aResId;
	}

	/** The drawable resource id this descriptor was made from. */
	public int getResourceId() {
		return mResId;
	}
}
