/*
 * Reads the language list reply into Language objects, each pairing a code with a display name, in
 * the order the server sends them.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile language: the code sent to the server and the name shown to the user.
 */
public class Language implements Serializable {
	private String mCode;
	private String mName;

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Reads {"status":true,"data":[{"code":"en","name":"English"}, ...]} and returns an ArrayList in
	 * server order. Throws JSONException on a malformed body.
	 */
	public static List<Language> parseLanguages(String aBody) throws JSONException {
		ArrayList<Language> result = new ArrayList<Language>();
		// A body without a "data" array throws before any language is read.
		JSONArray arr = new JSONObject(aBody).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			Language l = new Language();
			// Both keys are required; a missing one throws, and no partial list is returned.
			l.mCode = arr.getJSONObject(i).getString("code");
			l.mName = arr.getJSONObject(i).getString("name");
			result.add(l);
		}
		return result;
	}
}
