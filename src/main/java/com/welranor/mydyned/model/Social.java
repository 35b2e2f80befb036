/*
 * Holds one social page as read by parse. parse is package-private, so only the model package
 * reaches it, for example SocialMedia's list parser.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a social media group: a tab label, a short name for the list and its URL.
 */
public class Social implements Serializable {
	private String mLabel;
	private String mShortcut;
	private String mUrl;

	public String getLabel() { return mLabel; }
	public String getShortcut() { return mShortcut; }
	public String getUrl() { return mUrl; }

	/** Reads {"label":"...","shortcut":"...","url":"http://..."}; all three are required. */
	static Social parse(JSONObject aObj) throws JSONException {
		Social s = new Social();
		// getString throws on any missing key, and that aborts the parse of the whole list the
		// page belongs to.
		s.mLabel = aObj.getString("label");
		s.mShortcut = aObj.getString("shortcut");
		s.mUrl = aObj.getString("url");
		return s;
	}
}
