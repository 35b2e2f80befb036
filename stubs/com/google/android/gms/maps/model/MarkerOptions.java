package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API's MarkerOptions.
 */
public class MarkerOptions {
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng aPosition) {
		mPosition = aPosition;
		return this;
	}

	public MarkerOptions title(String aTitle) {
		mTitle = aTitle;
		return this;
	}

	public MarkerOptions snippet(String aSnippet) {
		mSnippet = aSnippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor aIcon) {
		mIcon = aIcon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
