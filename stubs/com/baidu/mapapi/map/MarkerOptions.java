package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MarkerOptions.
 */
public class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private String mTitle;
	private BitmapDescriptor mIcon;
	private Bundle mExtraInfo;

	public MarkerOptions position(LatLng aPosition) {
		mPosition = aPosition;
		return this;
	}

	public MarkerOptions title(String aTitle) {
		mTitle = aTitle;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor aIcon) {
		mIcon = aIcon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle aInfo) {
		mExtraInfo = aInfo;
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(mPosition, mTitle, mIcon, mExtraInfo);
	}
}
