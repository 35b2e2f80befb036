/*
 * Parses the server list reply into Server objects. parseServer is the only way to fill the
 * fields, since there are no setters.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server of the network as the server screen lists it: name, address and current status.
 */
public class Server implements Serializable {
	private String mName;
	private String mUrl;
	private String mStatus;

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	/** Status text as the server reports it, e.g. "online" or "offline". */
	public String getStatus() {
		return mStatus;
	}

	/**
	 * Reads {"status":true,"data":[{"name":"Asia 1","url":"asia1.example","status":"online"}, ...]}
	 * and returns an ArrayList in server order. Throws JSONException on a malformed body.
	 */
	public static List<Server> parseServer(String aBody) throws JSONException {
		ArrayList<Server> result = new ArrayList<Server>();
		// "status" is not read here; only "data" is. A missing "data" array throws JSONException
		// and no list is returned.
		JSONArray arr = new JSONObject(aBody).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			Server s = new Server();
			// The name is required and a missing one aborts the whole list. A missing url or
			// status becomes "" instead.
			s.mName = obj.getString("name");
			s.mUrl = obj.optString("url", "");
			s.mStatus = obj.optString("status", "");
			result.add(s);
		}
		return result;
	}
}
