package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. A scan span of 1000 ms or more
 * makes LocationClient report again every span; less means one report per start.
 */
public class LocationClientOption {
	private boolean mOpenGps;
	private String mCoorType = "gcj02";
	private int mScanSpan;

	public void setOpenGps(boolean aOpen) {
		mOpenGps = aOpen;
	}

	public boolean isOpenGps() {
		return mOpenGps;
	}

	public void setCoorType(String aType) {
		mCoorType = aType;
	}

	public String getCoorType() {
		return mCoorType;
	}

	public void setScanSpan(int aMillis) {
		mScanSpan = aMillis;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
