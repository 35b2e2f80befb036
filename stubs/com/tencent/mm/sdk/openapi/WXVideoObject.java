package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXVideoObject: a video link to share.
 */
public class WXVideoObject implements IMediaObject {
	public String videoUrl;
}
