/*
 * Parses the social media reply into groups, each filled by Social.parse with its pages. The
 * result is a two-level list in reply order.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A social media group (e.g. "Facebook") with its pages.
 */
public class SocialMedia implements Serializable {
	private String mTitle;
	private ArrayList<Social> mListItem;

	public String getTitle() { return mTitle; }
	public ArrayList<Social> getListItem() { return mListItem; }

	/**
	 * Reads {"status":true,"data":[{"title":"Facebook","items":[{"label":"...","shortcut":"...",
	 * "url":"http://..."}, ...]}, ...]}. Returns the groups and their pages in server order.
	 */
	public static ArrayList<SocialMedia> ParseSocialMediaList(String aBody) throws JSONException {
		ArrayList<SocialMedia> result = new ArrayList<SocialMedia>();
		// "status" is not checked. A reply without a "data" array throws JSONException.
		JSONArray arr = new JSONObject(aBody).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			SocialMedia sm = new SocialMedia();
			sm.mTitle = obj.getString("title");
			// Every group gets its own list, so getListItem is never null for a parsed group. When
			// "items" is [] the list is empty.
			sm.mListItem = new ArrayList<Social>();
			JSONArray items = obj.getJSONArray("items");
			for (int j = 0; j < items.length(); j++) sm.mListItem.add(Social.parse(items.getJSONObject(j)));
			result.add(sm);
		}
		return result;
	}
}
