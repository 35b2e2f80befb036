/*
 * Builds requests for the backend API and hands them to AsyncHttpTask's Get, Post and Head,
 * passing the MObserver given to the constructor to the superclass. Callers add parameters with
 * addPostParam, then call one endpoint method. get encodes the parameters into the query string,
 * and post sends them as a form-encoded body. The parameter map belongs to the instance, so a
 * second request from the same object would send the earlier parameters too.
 */
package com.welranor.mydyned.http;

import android.content.Context;

import com.welranor.mydyned.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One backend request per instance. Every URL is built from the server setting (the server_url
 * resource, or the mydyned.server_url system property when set). Post params go in the body of
 * post* calls and in the query string of get* calls.
 */
public class NHttpTask extends AsyncHttpTask {
	private Context mContext;
	/**
	 * A LinkedHashMap keeps parameters in insertion order in the encoded string. Adding the same
	 * key again overwrites its value in place.
	 */
	private Map<String, String> mParams = new LinkedHashMap<String, String>();

	public NHttpTask(Context aContext, MObserver aObserver) {
		super(aObserver);
		mContext = aContext;
	}

	/** The address of an API path on the server setting. */
	public static String getApiUrl(Context aContext, String aPath) {
		// The system property, when set, wins over the resource. The base is concatenated as is,
		// so it must end with "/"; path "news/list" then gives base + "index.php/api/news/list".
		return System.getProperty("mydyned.server_url", aContext.getString(R.string.server_url)) + "index.php/api/" + aPath;
	}

	public void addPostParam(String aKey, String aValue) {
		// Null values are stored as "", so the encoder never receives null and the key is sent
		// with an empty value.
		mParams.put(aKey, aValue == null ? "" : aValue);
	}

	private String encodedParams() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> ent : mParams.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are each UTF-8 form-encoded, with a space becoming '+'. For
				// example, id=7 and q="a b" give "id=7&q=a+b".
				sb.append(URLEncoder.encode(ent.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(ent.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private void get(String aPath) {
		String url = getApiUrl(mContext, aPath);
		// No '?' is added when there are no parameters. The null argument means no extra headers.
		Get(mParams.isEmpty() ? url : url + "?" + encodedParams(), null);
	}

	private void post(String aPath) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		// With no parameters this still posts, with a zero-length body.
		Post(getApiUrl(mContext, aPath), headers, encodedParams().getBytes());
	}

	public void getBannerList() { get("banner/list"); }
	public void getAppsList() { get("apps/list"); }
	public void getAppVersions() { get("apps/versions"); }
	/**
	 * Sends a HEAD to the ping path with no parameters. A HEAD reply has no body, so only its
	 * status can carry the outcome.
	 */
	public void pingGoogle() { Head(getApiUrl(mContext, "ping"), null); }

	public void postUserSignIn() { post("account/sign_in"); }
	public void postUserSignUp() { post("account/sign_up"); }
	public void postUserResetPassword() { post("account/reset_password"); }
	public void postUserLogOut() { post("account/logout"); }
	public void postUserChangePassword() { post("account/change_password"); }
	public void getProfile() { get("account/profile"); }
	public void postUpdateProfile() { post("account/update_profile"); }
	public void postUpdateProfilePro() { post("account/update_profile_pro"); }
	public void getProServerList() { get("pro/servers"); }
	public void getServerList() { get("servers"); }
	public void getCountryList() { get("country/list"); }
	public void getLanguageList() { get("language/list"); }
	public void getCertAcc() { get("certificate/account"); }
	public void getAssessment() { get("assessment/list"); }

	public void getSchoolList() { get("school/list"); }
	public void getSchoolDetail() { get("school/detail"); }

	public void getSocialMediaList() { get("social_media/list"); }
	public void getMediaList() { get("media/list"); }
	public void getMediaItemDetail(String aId) {
		// The id must be added before get runs, because get reads mParams at call time.
		addPostParam("id", aId);
		get("media/detail");
	}
	public void getNews() { get("news/list"); }
	public void getNewsDetail() { get("news/detail"); }
	public void getEvents() { get("events/list"); }
	public void getEventsDetail() { get("events/detail"); }

	public void RegisterIdGCM(String aUserId) {
		addPostParam("uid", aUserId);
		post("gcm/register");
	}
}
