package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu navigation SDK's NaviPara: the start and end of a route.
 */
public class NaviPara {
	public LatLng startPoint;
	public LatLng endPoint;
	public String startName;
	public String endName;
}
