package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BaiduMapOptions: carries the start status of a new MapView.
 */
public class BaiduMapOptions {
	MapStatus mMapStatus = new MapStatus.Builder().build();

	public BaiduMapOptions mapStatus(MapStatus aStatus) {
		mMapStatus = aStatus;
		return this;
	}
}
