package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject: a web page link to share.
 */
public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;
}
