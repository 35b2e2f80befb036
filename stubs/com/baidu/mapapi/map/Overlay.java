package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap, with its extra info.
 */
public abstract class Overlay {
	Bundle mExtraInfo;

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
