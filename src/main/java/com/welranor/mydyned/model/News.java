/*
 * Converts the news list and detail replies into News objects. Both entry points unwrap the
 * reply's "data" member and pass each object to the private parse. List and detail items therefore
 * follow the same required id and title and the same "" fallbacks.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item. The description is HTML.
 */
public class News implements Serializable {
	private String mId;
	private String mTitle;
	private String mDescription;
	private String mImage;
	private String mUrl;

	public String getId() { return mId; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getImage() { return mImage; }
	public String getUrl() { return mUrl; }

	/**
	 * Reads {"status":true,"data":[{"id":"1","title":"...","image":"http://...",
	 * "description":"&lt;p&gt;...","url":"http://..."}, ...]}; "description" and "url" may be
	 * missing (""). Returns the items in server order.
	 */
	public static ArrayList<News> ParseNewsList(String aBody) throws JSONException {
		ArrayList<News> result = new ArrayList<News>();
		JSONArray arr = new JSONObject(aBody).getJSONArray("data");
		// A list entry missing id or title throws and discards the whole list.
		for (int i = 0; i < arr.length(); i++) result.add(parse(arr.getJSONObject(i)));
		return result;
	}

	/**
	 * Reads the whole detail reply {"status":true,"data":{"id":"1","title":"...",
	 * "description":"&lt;p&gt;...","image":"http://...","url":"http://..."}}. Throws JSONException
	 * when "data", "id" or "title" is missing.
	 */
	public static News ParseNewsDetail(String aBody) throws JSONException {
		return parse(new JSONObject(aBody).getJSONObject("data"));
	}

	private static News parse(JSONObject aObj) throws JSONException {
		News n = new News();
		n.mId = aObj.getString("id");
		n.mTitle = aObj.getString("title");
		n.mDescription = aObj.optString("description", "");
		// The image is optional too and becomes "" when missing.
		n.mImage = aObj.optString("image", "");
		n.mUrl = aObj.optString("url", "");
		return n;
	}
}
