package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: a point on the map made from MarkerOptions.
 */
public class Marker extends Overlay {
	private final LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;

	Marker(LatLng aPosition, String aTitle, BitmapDescriptor aIcon, Bundle aExtraInfo) {
		mPosition = aPosition;
		mTitle = aTitle;
		mIcon = aIcon;
		mExtraInfo = aExtraInfo;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
