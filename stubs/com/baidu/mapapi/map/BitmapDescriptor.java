package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: names the drawable a marker is drawn with.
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
