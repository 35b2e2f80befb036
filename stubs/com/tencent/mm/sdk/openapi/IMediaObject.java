package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IMediaObject: the common type of what a WXMediaMessage carries.
 */
public interface IMediaObject {
}
