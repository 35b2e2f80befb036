package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging. register() hands out a registration id
 * made from the sender ids and a counter ("gcm-<senders>-<n>"); a test switch makes it throw
 * IOException as when the service cannot be reached.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging sInstance;
	private static boolean sFail;
	private static int sCount;
	private static String sLastId;

	public static synchronized GoogleCloudMessaging getInstance(Context aContext) {
		if (sInstance == null) sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	public String register(String... aSenderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			if (sFail) throw new IOException("SERVICE_NOT_AVAILABLE");
			sLastId = "gcm-" + TextUtils.join(",", aSenderIds) + "-" + (++sCount);
			return sLastId;
		}
	}

	/** Test hook: true makes register() throw IOException. */
	public static synchronized void setRegisterFails(boolean aFail) {
		sFail = aFail;
	}

	/** Test reader: the last id register() handed out, null if none. */
	public static synchronized String getLastRegistrationId() {
		return sLastId;
	}
}
