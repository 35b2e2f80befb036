package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXMusicObject: a music link to share.
 */
public class WXMusicObject implements IMediaObject {
	public String musicUrl;
}
