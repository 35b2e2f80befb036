/*
 * Parses media replies into MediaItem objects and maps each item's numeric document type to a
 * drawable name for its icon. ParseMedia is the single reader for one item. ParseMediaDetail
 * unwraps the detail reply for it, and GetGroupedMediaList feeds it every entry of a category
 * array while bucketing entries by their group label.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media item. Document type: 1 opens in the browser, 4 video, 5 audio, 6 decided by the URL's
 * extension.
 */
public class MediaItem implements Serializable {
	/**
	 * Only these two types are named, and getImageRes uses them to pick the icon.
	 */
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_AUDIO = 5;

	private String mId;
	private String mTitle;
	private String mDescription;
	private String mUrl;
	private String mThumbnail;
	private int mDocumentType;

	public String getId() { return mId; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getUrl() { return mUrl; }
	public String getThumbnail() { return mThumbnail; }
	public int getDocumentType() { return mDocumentType; }

	/** Drawable name of the type icon: icon_type_video, icon_type_audio or icon_type_document. */
	public String getImageRes() {
		// Only types 4 and 5 get their own icon; 1, 6 and any other value fall to the document
		// icon.
		if (mDocumentType == TYPE_VIDEO) return "icon_type_video";
		if (mDocumentType == TYPE_AUDIO) return "icon_type_audio";
		return "icon_type_document";
	}

	/**
	 * Reads one item object: {"id":"7","title":"...","description":"...","url":"http://.../a.mp4",
	 * "thumbnail":"http://...","document_type":4}. "id", "title", "url" and "document_type" are
	 * required (JSONException); "description" and "thumbnail" become "" when missing.
	 */
	public static MediaItem ParseMedia(String aDataObj) throws JSONException {
		JSONObject obj = new JSONObject(aDataObj);
		MediaItem m = new MediaItem();
		m.mId = obj.getString("id");
		m.mTitle = obj.getString("title");
		m.mDescription = obj.optString("description", "");
		m.mUrl = obj.getString("url");
		m.mThumbnail = obj.optString("thumbnail", "");
		// getInt also accepts a numeric string such as "4"; non-numeric text or a missing key
		// throws.
		m.mDocumentType = obj.getInt("document_type");
		return m;
	}

	/** Reads the whole detail reply {"status":true,"data":{item as ParseMedia reads it}}. */
	public static MediaItem ParseMediaDetail(String aBody) throws JSONException {
		// The data object is serialised back to text so ParseMedia can read it; a missing "data"
		// object throws.
		return ParseMedia(new JSONObject(aBody).getJSONObject("data").toString());
	}

	/**
	 * Reads a category's "data_category" array: [{"group":"Beginner", item keys as ParseMedia
	 * reads them}, ...]. Returns the items grouped by "group", groups and items in server order.
	 */
	public static LinkedHashMap<String, ArrayList<MediaItem>> GetGroupedMediaList(String aJsonArray) throws JSONException {
		LinkedHashMap<String, ArrayList<MediaItem>> result = new LinkedHashMap<String, ArrayList<MediaItem>>();
		JSONArray arr = new JSONArray(aJsonArray);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			String group = obj.getString("group");
			// A group seen again appends to its existing list, so entries of one group need not be
			// adjacent. Beginner, Advanced, Beginner gives two keys, with Beginner first and
			// holding two items.
			if (!result.containsKey(group)) result.put(group, new ArrayList<MediaItem>());
			// The whole entry, "group" included, is passed on; ParseMedia reads only its own keys.
			result.get(group).add(ParseMedia(obj.toString()));
		}
		return result;
	}
}
