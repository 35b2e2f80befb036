/*
 * Turns one school's JSON into a value object that has no setters. parseSchoolObject unwraps a
 * detail reply and hands its "data" object to parseSchool, which SchoolCountry also calls for each
 * school of a list reply. The caller passes in the country name and the Europe flag, so a School
 * is only complete when one of these two methods builds it. Because the class is Serializable, a
 * whole School can be put into an Intent or a Bundle.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school of the network. String getters never return null. The country name and the Europe flag
 * come from the list the school belongs to, not from the school's own JSON.
 */
public class School implements Serializable {
	/**
	 * parseSchool fills these. Id and name come from required keys; the rest become "" when their
	 * key is absent.
	 */
	private String mId, mName, mAddress, mCity, mCountryCode, mCountryName, mTelp, mWebsite, mEmail;
	private String mContactPerson, mDesc, mUrl, mUrlLogo;
	/**
	 * Both coordinate pairs default to 0 when their keys are missing, so a position of 0,0 reads
	 * the same as no position.
	 */
	private double mLatitude, mLongitude, mBaiduLat, mBaiduLong;
	private boolean mIsEurope;

	public String getId() { return mId; }
	public String getName() { return mName; }
	public String getAddress() { return mAddress; }
	public String getCity() { return mCity; }
	public String getCountryCode() { return mCountryCode; }
	public String getCountryName() { return mCountryName; }
	public String getTelp() { return mTelp; }
	public String getWebsite() { return mWebsite; }
	public String getEmail() { return mEmail; }
	public String getContactPerson() { return mContactPerson; }
	/** HTML description. */
	public String getDesc() { return mDesc; }
	public String getUrl() { return mUrl; }
	public String getUrlLogo() { return mUrlLogo; }
	public double getLatitude() { return mLatitude; }
	public double getLongitude() { return mLongitude; }
	public double getBaiduLat() { return mBaiduLat; }
	public double getBaiduLong() { return mBaiduLong; }
	public boolean isEurope() { return mIsEurope; }

	/**
	 * Reads the whole detail reply {"status":true,"data":{school}} (school keys as parseSchool
	 * reads them). Returns null when the school is not found: "status" false, or no "data" object.
	 */
	public static School parseSchoolObject(String aBody, String aCountryName, boolean aIsEurope) throws JSONException {
		// A body that is not a JSON object throws JSONException here, before the status is
		// checked.
		JSONObject obj = new JSONObject(aBody);
		JSONObject data = obj.optJSONObject("data");
		// optBoolean gives false for a missing or non-boolean "status", so such a reply counts as
		// not found. {"status":true} with no "data" also returns null.
		if (!obj.optBoolean("status") || data == null) return null;
		return parseSchool(data, aCountryName, aIsEurope);
	}

	/**
	 * Reads {"id":"12","name":"...","address":"...","city":"...","country_code":"ID","telp":"...",
	 * "website":"...","email":"...","contact_person":"...","desc":"&lt;p&gt;...","url":"http://...",
	 * "url_logo":"http://...","latitude":-6.2,"longitude":106.8,"baidu_lat":-6.2,"baidu_long":106.8}.
	 * "id" and "name" are required (JSONException); other texts become "", coordinates 0.
	 */
	static School parseSchool(JSONObject aObj, String aCountryName, boolean aIsEurope) throws JSONException {
		School s = new School();
		// getString throws when the key is missing. A school without id or name therefore aborts
		// the whole parse, including a list parse in SchoolCountry that calls this.
		s.mId = aObj.getString("id");
		s.mName = aObj.getString("name");
		s.mAddress = aObj.optString("address", "");
		s.mCity = aObj.optString("city", "");
		s.mCountryCode = aObj.optString("country_code", "");
		s.mCountryName = aCountryName;
		s.mTelp = aObj.optString("telp", "");
		s.mWebsite = aObj.optString("website", "");
		s.mEmail = aObj.optString("email", "");
		s.mContactPerson = aObj.optString("contact_person", "");
		s.mDesc = aObj.optString("desc", "");
		s.mUrl = aObj.optString("url", "");
		s.mUrlLogo = aObj.optString("url_logo", "");
		// optDouble also falls back to 0 when the value is present but is not a number. A numeric
		// string such as "-6.2" is converted.
		s.mLatitude = aObj.optDouble("latitude", 0);
		s.mLongitude = aObj.optDouble("longitude", 0);
		s.mBaiduLat = aObj.optDouble("baidu_lat", 0);
		s.mBaiduLong = aObj.optDouble("baidu_long", 0);
		s.mIsEurope = aIsEurope;
		return s;
	}
}
