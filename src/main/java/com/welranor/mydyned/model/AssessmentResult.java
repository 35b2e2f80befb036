/*
 * Holds the three text fields of an assessment result. parseResult fills them from an already
 * parsed JSON object, so it never throws, and Assessment calls it for each entry's "result"
 * object.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Outcome of one assessment: a message, the result code and a link to download the report.
 */
public class AssessmentResult implements Serializable {
	private String mMessage;
	private String mCode;
	private String mLink;

	public String getMessage() {
		return mMessage;
	}

	public String getCode() {
		return mCode;
	}

	public String getLink() {
		return mLink;
	}

	/**
	 * Reads {"message":"...","code":"B1","link":"http://..."}; a missing key gives "".
	 */
	public static AssessmentResult parseResult(JSONObject aObj) {
		AssessmentResult r = new AssessmentResult();
		// Each key falls back to "", so a parsed result gives text from every getter even when
		// keys are absent.
		r.mMessage = aObj.optString("message", "");
		r.mCode = aObj.optString("code", "");
		r.mLink = aObj.optString("link", "");
		return r;
	}
}
