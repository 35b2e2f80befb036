/*
 * Reads and writes two user settings, the default map viewer and the media language, in the same
 * shared preferences store that PreferencesUtil uses. Each getInstance call makes a fresh wrapper,
 * and every setter commits synchronously.
 */
package com.welranor.mydyned.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welranor.mydyned.common.Constant;

/**
 * User settings: the default map viewer ("" until chosen, "Google" or "Baidu") and the media
 * language sent with media list requests ("" for any language).
 */
public class Setting {
	private SharedPreferences mPref;

	private Setting(Context aContext) {
		mPref = aContext.getApplicationContext().getSharedPreferences(Constant.KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	/** Reads the store of the given context's application each time. */
	public static Setting getInstance(Context aContext) {
		return new Setting(aContext);
	}

	public String getMap() { return mPref.getString("default_map", ""); }
	/**
	 * Unlike PreferencesUtil's setters, a null argument is handed straight to putString rather
	 * than turned into "".
	 */
	public void setDefaultMap(String aMap) { mPref.edit().putString("default_map", aMap).commit(); }

	public String getLangString() { return mPref.getString("media_language", ""); }
	public void setLangString(String aLang) { mPref.edit().putString("media_language", aLang).commit(); }
}
