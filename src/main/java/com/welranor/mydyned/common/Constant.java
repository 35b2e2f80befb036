/*
 * Holds app-wide constants: a developer-mode flag, service identifiers for social login and push
 * messaging, an intent extra key, and the keys under which device registration data and the
 * logged-in user's details are stored in the shared preference file named by KEY_SHARED_PREF.
 */
package com.welranor.mydyned.common;

public class Constant {

	public static class Config {
		/**
		 * Being a static final boolean, this is a compile-time constant, so any branch testing it
		 * is fixed when the code is compiled.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}
	
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	public static final String INTENT_EXTRA_ID = "com.welranor.mydyned.common.Constant.extra_id";

	/**
	 * Like the keys below, these take the class's qualified name as a prefix, which sets them
	 * apart from short keys held in the same preference file.
	 */
	public static final String KEY_PREF_GCM_DEVICE_ID = "com.welranor.mydyned.common.Constant.gcm_device_id";
	public static final String KEY_PREF_GCM_APP_VERSION = "com.welranor.mydyned.common.Constant.gcm_app_version";
	
	public static final String KEY_PREF_LOGGED_USER_ID = "com.welranor.mydyned.common.Constant.logged_user_id";
	public static final String KEY_PREF_LOGGED_USER_FULLNAME = "com.welranor.mydyned.common.Constant.logged_user_fullname";
	public static final String KEY_PREF_LOGGED_USER_PASSWORD = "com.welranor.mydyned.common.Constant.logged_user_password";
	public static final String KEY_PREF_LOGGED_USER_ADDRESS = "com.welranor.mydyned.common.Constant.logged_user_address";
	public static final String KEY_PREF_LOGGED_USER_PHONE = "com.welranor.mydyned.common.Constant.logged_user_phone";
	public static final String KEY_PREF_LOGGED_USER_EMAIL = "com.welranor.mydyned.common.Constant.logged_user_email";
	
    public static final String KEY_SHARED_PREF = "mypref";
    
    
    /**
     * Unlike the other values here, these two are not final, so any code can reassign them at
     * runtime.
     */
    public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    
    // Twitter oauth urls
    public static final String TWITTER_CALLBACK_URL = "welranor:///";
}
