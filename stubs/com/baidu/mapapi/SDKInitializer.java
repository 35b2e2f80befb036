package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: no native engine here, it only keeps the
 * application context so a test can see that the app initialized the SDK.
 */
public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context aContext) {
		sContext = aContext.getApplicationContext();
	}

	/** Test reader: the context given to initialize, null before. */
	public static Context getInitializedContext() {
		return sContext;
	}
}
