/*
 * Holds one app entry from the server's app list. ParseAppList builds the objects from JSON, and
 * the fields are read through getters. Only the device icon changes after parsing, set by
 * AppManager when the package is installed. The class is Serializable, but the transient icon is
 * not written, so it comes back null after deserialisation.
 */
package com.welranor.mydyned.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app of the network: its name, icons, package and where to get it.
 */
public class App implements Serializable {
	private String mAppName;
	private String mAppIcon;
	private String mUrlThumbnail;
	private String mPackageName;
	private String mMarketUrl;
	private String mDirectLink;
	/** Icon of the installed package; not serialized. */
	private transient Drawable mDrawableIcon;

	public String getAppName() {
		return mAppName;
	}

	/** URL of the launcher icon. */
	public String getAppIcon() {
		return mAppIcon;
	}

	/** URL of the thumbnail shown in the more-apps list. */
	public String getUrlThumbnail() {
		return mUrlThumbnail;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getMarketUrl() {
		return mMarketUrl;
	}

	/** Download link used where the store is not reachable; "" when there is none. */
	public String getDirectLink() {
		return mDirectLink;
	}

	/** The installed package's icon, or null when none was set. */
	public Drawable getDrawableIcon() {
		return mDrawableIcon;
	}

	public void setDrawableIcon(Drawable aIcon) {
		this.mDrawableIcon = aIcon;
	}

	/**
	 * Reads the text of the "data" array of {"status":true,"data":[...]}:
	 * [{"app_name":"MyApp","app_icon":"http://...","url_thumbnail":"http://...",
	 * "package_name":"com.example.app","market_url":"market://details?id=com.example.app",
	 * "direct_link":"http://..."}, ...]; a missing key gives "". Returns an ArrayList in server order.
	 */
	public static List<App> ParseAppList(String aDataArray) throws JSONException {
		ArrayList<App> result = new ArrayList<App>();
		// The argument is the array text itself, not the whole reply. Malformed text or an entry
		// that is not an object throws JSONException.
		JSONArray arr = new JSONArray(aDataArray);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			App a = new App();
			// Every field reads through optString with a "" fallback, so one incomplete entry
			// never aborts the list.
			a.mAppName = obj.optString("app_name", "");
			a.mAppIcon = obj.optString("app_icon", "");
			a.mUrlThumbnail = obj.optString("url_thumbnail", "");
			a.mPackageName = obj.optString("package_name", "");
			a.mMarketUrl = obj.optString("market_url", "");
			a.mDirectLink = obj.optString("direct_link", "");
			result.add(a);
		}
		return result;
	}
}
