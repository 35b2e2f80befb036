/*
 * Builds the country choices from the country list reply. parseCountries reads each entry of the
 * "data" array into a Country that has no setters, keeping server order for display.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country as the profile and the school finder offer it: ISO code, name and dial code.
 */
public class Country implements Serializable {
	private String mCountryCode;
	private String mName;
	private String mDialCode;

	public String getCountryCode() {
		return mCountryCode;
	}

	public String getName() {
		return mName;
	}

	public String getDialCode() {
		return mDialCode;
	}

	/**
	 * Reads {"status":true,"data":[{"country_code":"ID","name":"Indonesia","dial_code":"+62"}, ...]}
	 * and returns an ArrayList in server order. Throws JSONException on a malformed body.
	 */
	public static List<Country> parseCountries(String aBody) throws JSONException {
		ArrayList<Country> result = new ArrayList<Country>();
		// A body without a "data" array throws here before any country is built.
		JSONArray arr = new JSONObject(aBody).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			Country c = new Country();
			// country_code and name are required, so an entry lacking either stops the whole
			// parse; dial_code alone is optional.
			c.mCountryCode = obj.getString("country_code");
			c.mName = obj.getString("name");
			c.mDialCode = obj.optString("dial_code", "");
			result.add(c);
		}
		return result;
	}
}
