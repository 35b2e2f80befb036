package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging. register() hands out the registration id
 * of this app and its sender ids ("gcm-<package>-<senders>"), the same one on every call, as for a
 * device that stays registered; a test switch makes it throw IOException as when the service
 * cannot be reached.
 */
public class GoogleCloudMessaging {
	private static boolean sFail;
	private static int sCount;
	private final String mPackageName;

	private GoogleCloudMessaging(Context aContext) {
		mPackageName = aContext.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context aContext) {
		return new GoogleCloudMessaging(aContext);
	}

	public String register(String... aSenderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			if (sFail) throw new IOException("SERVICE_NOT_AVAILABLE");
			sCount++;
			return "gcm-" + mPackageName + "-" + TextUtils.join(",", aSenderIds);
		}
	}

	/** Test hook: true makes register() throw IOException. */
	public static synchronized void setRegisterFails(boolean aFail) {
		sFail = aFail;
	}

	/** Test reader: how many times register() was called. */
	public static synchronized int getRegisterCount() {
		return sCount;
	}
}
