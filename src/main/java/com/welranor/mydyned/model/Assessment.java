/*
 * Models an assessment together with its nested result. Only parseListAssessment builds these,
 * from the assessment list reply. The id and title are required, while the result object goes to
 * AssessmentResult.parseResult, which tolerates missing keys inside it.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One assessment of the user, with the result it carries.
 */
public class Assessment implements Serializable {
	private String mId;
	private String mTitle;
	private AssessmentResult mResult;

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public AssessmentResult getResult() {
		return mResult;
	}

	/**
	 * Reads {"status":true,"data":[{"id":"1","title":"Placement test",
	 * "result":{"message":"...","code":"B1","link":"http://..."}}, ...]} and returns an ArrayList
	 * in server order. Throws JSONException on a malformed body or an entry without "result".
	 */
	public static List<Assessment> parseListAssessment(String aBody) throws JSONException {
		ArrayList<Assessment> result = new ArrayList<Assessment>();
		// A body without a "data" array throws, since getJSONArray never returns null.
		JSONArray arr = new JSONObject(aBody).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			Assessment a = new Assessment();
			// getString throws when id or title is missing; a numeric value is returned as its
			// text.
			a.mId = obj.getString("id");
			a.mTitle = obj.getString("title");
			a.mResult = AssessmentResult.parseResult(obj.getJSONObject("result"));
			result.add(a);
		}
		return result;
	}
}
