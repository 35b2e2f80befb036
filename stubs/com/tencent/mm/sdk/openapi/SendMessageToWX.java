package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX: holds the share request.
 */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	/** A message to share, to a chat (WXSceneSession) or to the timeline (WXSceneTimeline). */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}
}
