package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain view (no tiles are drawn) that owns a BaiduMap
 * starting at the status given in its options, and follows the host's resume/pause.
 */
public class MapView extends FrameLayout {
	private final BaiduMap mMap;
	private boolean mResumed;

	public MapView(Context aContext, BaiduMapOptions aOptions) {
		super(aContext);
		setBackgroundColor(0xFFE8E4D8);
		mMap = new BaiduMap(aOptions.mMapStatus);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
		mResumed = true;
	}

	public void onPause() {
		mResumed = false;
	}

	/** Test reader: true between onResume and onPause. */
	public boolean isResumed() {
		return mResumed;
	}
}
