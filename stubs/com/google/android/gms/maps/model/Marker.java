package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API's Marker: a point on the map made from MarkerOptions.
 */
public class Marker {
	private final MarkerOptions mOptions;

	public Marker(MarkerOptions aOptions) {
		mOptions = aOptions;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return mOptions.getIcon();
	}
}
