/*
 * Values come only from the constructor or setters; nothing fills them from a fix.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: a fix with coordinates and, when known, the
 * country code of the place.
 */
public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private String mCountryCode;

	public BDLocation() {
	}

	public BDLocation(double aLatitude, double aLongitude, String aCountryCode) {
		mLatitude = aLatitude;
		mLongitude = aLongitude;
		mCountryCode = aCountryCode;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double aLatitude) {
		mLatitude = aLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double aLongitude) {
		mLongitude = aLongitude;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public void setCountryCode(String aCountryCode) {
		mCountryCode = aCountryCode;
	}
}
