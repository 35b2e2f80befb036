package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app is here: the IWXAPI it makes records
 * the app id registered and every request sent (readable by tests through the static readers) and
 * answers true.
 */
public class WXAPIFactory {
	private static String sRegisteredAppId;
	private static final List<BaseReq> sSentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context aContext, String aAppId, boolean aCheckSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				synchronized (WXAPIFactory.class) {
					sRegisteredAppId = appId;
				}
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (WXAPIFactory.class) {
					sSentRequests.add(req);
				}
				return true;
			}
		};
	}

	/** Test reader: the app id last given to registerApp, null if none. */
	public static synchronized String getRegisteredAppId() {
		return sRegisteredAppId;
	}

	/** Test reader: the last request given to sendReq, null if none. */
	public static synchronized BaseReq getLastRequest() {
		return sSentRequests.isEmpty() ? null : sSentRequests.get(sSentRequests.size() - 1);
	}

	/** Test reader: every request given to sendReq, oldest first. */
	public static synchronized List<BaseReq> getSentRequests() {
		return new ArrayList<BaseReq>(sSentRequests);
	}

	/** Test hook: forgets the registered id and the sent requests. */
	public static synchronized void reset() {
		sRegisteredAppId = null;
		sSentRequests.clear();
	}
}
