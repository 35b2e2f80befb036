package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Baidu navigation SDK's BaiduMapNavigation. No Baidu Map app is installed here:
 * openBaiduMapNavi records the request and throws BaiduMapAppNotSupportNaviException, unless a test
 * says an app is present (setBaiduMapAppInstalled), in which case it opens the route by ACTION_VIEW.
 * getLatestBaiduMapApp opens the app's download page by ACTION_VIEW.
 */
public class BaiduMapNavigation {
	public static final String DOWNLOAD_URL = "http://map.baidu.com/";
	private static boolean sAppInstalled;
	private static NaviPara sLastPara;
	private static int sDownloadCount;

	public static void openBaiduMapNavi(NaviPara aPara, Context aContext) throws BaiduMapAppNotSupportNaviException {
		sLastPara = aPara;
		if (!sAppInstalled) throw new BaiduMapAppNotSupportNaviException("Baidu Map app not installed");
		start(aContext, "baidumap://map/direction?origin=" + aPara.startPoint.latitude + "," + aPara.startPoint.longitude
				+ "&destination=" + aPara.endPoint.latitude + "," + aPara.endPoint.longitude);
	}

	public static void getLatestBaiduMapApp(Context aContext) {
		sDownloadCount++;
		start(aContext, DOWNLOAD_URL);
	}

	private static void start(Context aContext, String aUri) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(aUri));
		if (!(aContext instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aContext.startActivity(i);
	}

	/** Test hook: whether a Baidu Map app counts as installed (default false). */
	public static void setBaiduMapAppInstalled(boolean aInstalled) {
		sAppInstalled = aInstalled;
	}

	/** Test reader: the last NaviPara given to openBaiduMapNavi, null if none. */
	public static NaviPara getLastNaviPara() {
		return sLastPara;
	}

	/** Test reader: how many times getLatestBaiduMapApp was called. */
	public static int getDownloadRequestCount() {
		return sDownloadCount;
	}

	/** Test hook: forgets the recorded requests and the installed flag. */
	public static void reset() {
		sAppInstalled = false;
		sLastPara = null;
		sDownloadCount = 0;
	}
}
