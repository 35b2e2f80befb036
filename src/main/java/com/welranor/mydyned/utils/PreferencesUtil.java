/*
 * Stores the signed-in user's account values and a few app-wide values in one private shared
 * preferences store, and works out the role key and title to use for staff. Each getInstance call
 * wraps the application's store anew, so every wrapper reads and writes the same entries. Each
 * setter commits synchronously, so the next getter sees the value. logout removes only the account
 * entries. The three static build methods never touch the store.
 */
package com.welranor.mydyned.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welranor.mydyned.common.Constant;

/**
 * The signed-in user's values and app-wide choices, kept in the Constant.KEY_SHARED_PREF store.
 * String getters never return null.
 */
public class PreferencesUtil {
	public static final String ROLE_KEY_STAFF = "welranor_staff";
	public static final String ROLE_TITLE_STAFF = "WelraNor Staff";
	private static final String STAFF_EMAIL_DOMAIN = "@welranor.com";

	/**
	 * Taken from the application context, so a wrapper built from an activity does not hold on to
	 * that activity.
	 */
	private SharedPreferences mPref;

	private PreferencesUtil(Context aContext) {
		mPref = aContext.getApplicationContext().getSharedPreferences(Constant.KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	/** Reads the store of the given context's application each time. */
	public static PreferencesUtil getInstance(Context aContext) {
		return new PreferencesUtil(aContext);
	}

	private String get(String aKey) {
		// A missing key reads as "", which is how the String getters avoid returning null.
		return mPref.getString(aKey, "");
	}

	private void put(String aKey, String aValue) {
		// A null value is stored as "", so a cleared value reads back as empty rather than absent;
		// commit writes before returning.
		mPref.edit().putString(aKey, aValue == null ? "" : aValue).commit();
	}

	/**
	 * A staff member is one whose role key is the staff key or whose email is on the staff domain.
	 */
	private static boolean isStaff(String aRoleKey, String aEmail) {
		// Either test is enough. equalsIgnoreCase is false for a null role key, and the email is
		// lowercased first, so the staff domain counts in any letter case. The address must end
		// with the domain exactly.
		return ROLE_KEY_STAFF.equalsIgnoreCase(aRoleKey) || (aEmail != null && aEmail.toLowerCase().endsWith(STAFF_EMAIL_DOMAIN));
	}

	public static String buildRoleKey(String aRoleKey, String aEmail) {
		// A staff email overrides any role key passed in. For example, (null, a staff-domain
		// email) gives the staff key, ("member", an address elsewhere) gives "member", and (null,
		// null) gives "".
		return isStaff(aRoleKey, aEmail) ? ROLE_KEY_STAFF : (aRoleKey == null ? "" : aRoleKey);
	}

	public static String buildRoleTitle(String aRoleTitle, String aEmail) {
		// Only the email decides staff here; a non-staff email keeps the given title, with null
		// turned into "".
		return isStaff(null, aEmail) ? ROLE_TITLE_STAFF : (aRoleTitle == null ? "" : aRoleTitle);
	}

	public static String buildRoleTitleByKey(String aRoleTitle, String aRoleKey) {
		// The key-only counterpart: ("Member", the staff key in any letter case) gives the staff
		// title.
		return isStaff(aRoleKey, null) ? ROLE_TITLE_STAFF : (aRoleTitle == null ? "" : aRoleTitle);
	}

	/** A language code such as "en"; English until one is chosen. */
	public String getAppLanguage() { return mPref.getString("app_language", "en"); }
	/**
	 * A null code is stored as "". The key then exists, so getAppLanguage returns "" rather than
	 * its "en" default.
	 */
	public void setAppLanguage(String aCode) { put("app_language", aCode); }

	public boolean isLoggedIn() { return mPref.getBoolean("logged_in", false); }
	/**
	 * Written directly because put only writes strings.
	 */
	public void setLoggedIn(boolean aLoggedIn) { mPref.edit().putBoolean("logged_in", aLoggedIn).commit(); }

	public String getAppKey() { return get(Constant.KEY_PREF_LOGGED_USER_ID); }
	public void setAppKey(String aKey) { put(Constant.KEY_PREF_LOGGED_USER_ID, aKey); }
	public String getName() { return get(Constant.KEY_PREF_LOGGED_USER_FULLNAME); }
	public void setName(String aName) { put(Constant.KEY_PREF_LOGGED_USER_FULLNAME, aName); }
	public String getAvatar() { return get("avatar"); }
	public void setAvatar(String aAvatar) { put("avatar", aAvatar); }
	public String getRoleKey() { return get("role_key"); }
	public void setRoleKey(String aRoleKey) { put("role_key", aRoleKey); }
	public String getRoleTitle() { return get("role_title"); }
	public void setRoleTitle(String aRoleTitle) { put("role_title", aRoleTitle); }
	public String getProId() { return get("pro_id"); }
	public void setProId(String aProId) { put("pro_id", aProId); }
	public String getProServerId() { return get("pro_server_id"); }
	public void setProServerId(String aServerId) { put("pro_server_id", aServerId); }
	public String getCountryCode() { return get("country_code"); }
	public void setCountryCode(String aCode) { put("country_code", aCode); }

	/** The app's store description and links, from the app-versions reply. */
	public String getAppDesc() { return get("app_description"); }
	public void setAppDescription(String aDesc) { put("app_description", aDesc); }
	public String getLinkStore() { return get("link_store"); }
	public void setLinkStore(String aLink) { put("link_store", aLink); }
	public String getChinaLinkStore() { return get("china_link_store"); }
	public void setChinaLinkStore(String aLink) { put("china_link_store", aLink); }

	/** Forgets the signed-in user; app-wide choices (language, store links) stay. */
	public void logout(Context aContext) {
		// These are the account keys to clear. Everything else in the store stays, including
		// language, store links and Setting's map and media language, which share the same store
		// name.
		String[] keys = { "logged_in", Constant.KEY_PREF_LOGGED_USER_ID, Constant.KEY_PREF_LOGGED_USER_FULLNAME, "avatar",
				"role_key", "role_title", "pro_id", "pro_server_id", "country_code" };
		// One editor holds all the removals, so the single commit clears them together.
		SharedPreferences.Editor editor = mPref.edit();
		for (String key : keys)
			editor.remove(key);
		editor.commit();
	}
}
