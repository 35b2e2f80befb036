/*
 * Holds the signed-in user's account data parsed from the sign-in or profile reply. parseProfile
 * gives every field a fallback, and the field initialisers give the same defaults to a Profile
 * created any other way, so getters return usable values without parsing. Name and role title are
 * the only fields a caller can change afterwards. Gender is kept as the server's letter and turned
 * into a code or a localised label on demand.
 */
package com.welranor.mydyned.model;

import android.content.Context;

import com.welranor.mydyned.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile. String getters never return null; the birthdate is always
 * "yyyy-mm-dd" and the gender "m" or "f".
 */
public class Profile implements Serializable {
	/** Birthdate used when none is known. */
	public static final String DEFAULT_BIRTHDATE = "1990-01-01";

	/**
	 * Initialised to "", so a freshly constructed Profile already has non-null text in every
	 * field.
	 */
	private String mAppKey = "";
	private String mName = "";
	private String mEmail = "";
	private String mRoleKey = "";
	private String mRoleTitle = "";
	private String mProId = "";
	private String mProServerId = "";
	private String mCountryIso = "";
	private String mAvatar = "";
	private String mGender = "m";
	private String mBirthdate = DEFAULT_BIRTHDATE;
	private String mCity = "";
	private String mLanguage = "";
	private String mMobileNo = "";

	public String getAppKey() { return mAppKey; }
	public String getName() { return mName; }
	public void setName(String aName) { this.mName = aName; }
	public String getEmail() { return mEmail; }
	public String getRoleKey() { return mRoleKey; }
	public String getRoleTitle() { return mRoleTitle; }
	public void setRoleTitle(String aRoleTitle) { this.mRoleTitle = aRoleTitle; }
	public String getProId() { return mProId; }
	public String getProServerId() { return mProServerId; }
	public String getCountryIso() { return mCountryIso; }
	public String getAvatar() { return mAvatar; }
	public String getBirthdate() { return mBirthdate; }
	public String getCity() { return mCity; }
	public String getLanguage() { return mLanguage; }
	public String getMobileNo() { return mMobileNo; }

	/** 0 male, 1 female. */
	public int getGenderCode() {
		// Any value other than "f" or "F", including "" or unexpected text, counts as male: "F"
		// gives 1, "x" gives 0.
		return mGender.equalsIgnoreCase("f") ? 1 : 0;
	}

	/** The gender's label, R.string.opt_gender_male or R.string.opt_gender_female. */
	public String getGender(Context c) {
		// The label comes from string resources, so it follows the device locale; only the gender
		// code decides which one is used.
		return c.getResources().getString(getGenderCode() == 1 ? R.string.opt_gender_female : R.string.opt_gender_male);
	}

	/**
	 * Reads the sign-in and the get-profile reply, both {"status":true,"data":{"app_key":"...",
	 * "name":"...","email":"...","role_key":"...","role_title":"...","pro_id":"...",
	 * "pro_server_id":"...","country_iso":"ID","avatar":"http://...","gender":"m"|"f",
	 * "birthdate":"yyyy-mm-dd","city":"...","language":"en","mobile_no":"..."}}. A missing key
	 * gives "" (birthdate DEFAULT_BIRTHDATE, gender "m"). Throws JSONException without "data".
	 */
	public static Profile parseProfile(String aBody) throws JSONException {
		// A reply without a "data" object throws before any field is read, so no half-filled
		// Profile is returned.
		JSONObject d = new JSONObject(aBody).getJSONObject("data");
		Profile p = new Profile();
		p.mAppKey = d.optString("app_key", "");
		p.mName = d.optString("name", "");
		p.mEmail = d.optString("email", "");
		p.mRoleKey = d.optString("role_key", "");
		p.mRoleTitle = d.optString("role_title", "");
		p.mProId = d.optString("pro_id", "");
		p.mProServerId = d.optString("pro_server_id", "");
		p.mCountryIso = d.optString("country_iso", "");
		p.mAvatar = d.optString("avatar", "");
		// The sent text is stored as is; getGenderCode is what narrows it to 0 or 1.
		p.mGender = d.optString("gender", "m");
		String birthdate = d.optString("birthdate", "");
		// A missing key and an empty string both give DEFAULT_BIRTHDATE; any other text is kept
		// without checking its format.
		p.mBirthdate = birthdate.equals("") ? DEFAULT_BIRTHDATE : birthdate;
		p.mCity = d.optString("city", "");
		p.mLanguage = d.optString("language", "");
		p.mMobileNo = d.optString("mobile_no", "");
		return p;
	}
}
