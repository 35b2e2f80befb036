/*
 * Turns event replies into Event objects. ParseEventList unwraps the list reply and hands each
 * entry, re-serialised to text, to ParseEvent. ParseEvent also reads the detail reply's "data"
 * object, so list and detail share one set of rules for required and optional keys. The dates stay
 * strings and are not parsed.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event. The id is numeric text, the description HTML, the dates "yyyy-MM-dd".
 */
public class Event implements Serializable {
	private String mId;
	private String mTitle;
	private String mDescription;
	private String mImage;
	private String mUrl;
	private String mStartDate;
	private String mEndDate;

	public String getId() { return mId; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getImage() { return mImage; }
	public String getUrl() { return mUrl; }
	public String getStartDate() { return mStartDate; }
	public String getEndDate() { return mEndDate; }

	/**
	 * Reads {"status":true,"data":[event, ...]}, each event as ParseEvent reads it. Returns the
	 * events in server order.
	 */
	public static ArrayList<Event> ParseEventList(String aBody) throws JSONException {
		ArrayList<Event> result = new ArrayList<Event>();
		JSONArray arr = new JSONObject(aBody).getJSONArray("data");
		// Each entry is turned back into text because ParseEvent takes a string. One entry missing
		// a required key aborts the whole list.
		for (int i = 0; i < arr.length(); i++) result.add(ParseEvent(arr.getJSONObject(i).toString()));
		return result;
	}

	/**
	 * Reads one event object (the "data" object of the detail reply): {"id":"1","title":"...",
	 * "description":"&lt;p&gt;...","image":"http://...","url":"http://...",
	 * "start_date":"2015-03-01","end_date":"2015-03-02"}. "id", "title" and both dates are
	 * required (JSONException); the others become "" when missing.
	 */
	public static Event ParseEvent(String aDataObj) throws JSONException {
		JSONObject obj = new JSONObject(aDataObj);
		Event e = new Event();
		e.mId = obj.getString("id");
		e.mTitle = obj.getString("title");
		e.mDescription = obj.optString("description", "");
		e.mImage = obj.optString("image", "");
		e.mUrl = obj.optString("url", "");
		// The dates are stored exactly as sent; nothing here checks their format.
		e.mStartDate = obj.getString("start_date");
		e.mEndDate = obj.getString("end_date");
		return e;
	}
}
