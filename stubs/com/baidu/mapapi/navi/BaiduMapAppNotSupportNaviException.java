package com.baidu.mapapi.navi;

/**
 * Stand-in for the Baidu navigation SDK's exception for "no Baidu Map app that can navigate".
 */
public class BaiduMapAppNotSupportNaviException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException(String aMessage) {
		super(aMessage);
	}
}
