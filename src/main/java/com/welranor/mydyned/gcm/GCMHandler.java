/*
 * Receives push messages and registers this device for them, keeping all state in static fields
 * that Init must fill before any other static method runs. Init checks that Google Play services
 * are available and reads the stored registration id. If that id is empty, a background task
 * requests a new one. A new id is posted to the server, and only a 200 reply saves it together
 * with the app version. When the receiver gets a broadcast, onReceive reads the numeric msgtype
 * extra and shows the message extra as a notification that opens ActivitySplash.
 */
package com.welranor.mydyned.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.welranor.mydyned.ActivitySplash;
import com.welranor.mydyned.R;
import com.welranor.mydyned.common.Constant;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.utils.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMHandler extends WakefulBroadcastReceiver {
	private final static String mLogTag = "GCMHandler";
	private NotificationManager mNotificationManager;
	public final static int REQ_CODE1 = 1;
	/**
	 * Values of the msgtype extra that onReceive handles; test and announcement messages take the
	 * same path.
	 */
	public final static int MSG_TYPE_TEST = 0;
	public final static int MSG_TYPE_REGISTRATION_APPROVED = 1;
	public final static int MSG_TYPE_ANNOUNCMENT = 2;

	/**
	 * Sender id passed to GoogleCloudMessaging.register in registerInBackground.
	 */
	private static final String mSenderID = "YOUR_GCM_SENDER_ID";

	/**
	 * Shared static state, set by Init and read by the background registration and the HTTP
	 * callback.
	 */
	private static GoogleCloudMessaging mGcm = null;
	private static String mGcmID = "";
	private static int mGcmStat = 0;
	private static Context mContext;
	private static SharedPreferences mPref;
	private static String mUserId;

	/**
	 * Must run before registration starts, because getRegistrationId and the background task read
	 * mPref, mContext and mUserId.
	 */
	public static void Init(Context aContext, String aUserId) {
		Log.d(mLogTag, "Init");
		mContext = aContext;
		mUserId = aUserId;
		mPref = PreferenceManager.getDefaultSharedPreferences(aContext);

	    // Any status other than SUCCESS only logs, so no registration happens and mGcm stays as it
	    // was.
	    mGcmStat = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
	    Log.d(mLogTag, "GOOGLEPLAY_SERVICE_STAT: " + Integer.toString(mGcmStat));
	    if (mGcmStat == ConnectionResult.SUCCESS) {
	        mGcm = GoogleCloudMessaging.getInstance(mContext);
	    	mGcmID = getRegistrationId();
	    	Log.d(mLogTag, "mGcmID: " + mGcmID);

	        // Empty means no id is stored, or the stored one belongs to another app version; both
	        // cases ask for a fresh id.
	        if (mGcmID.equals("")) {
	            registerInBackground();
	        }
	    } else {
	    	Log.d(mLogTag, "mGcmStat: " + Integer.toString(mGcmStat));
	    }
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		Log.d(mLogTag, "onReceive start");
		try {
			// A missing or non-numeric msgtype, or a null extras bundle, throws here; the catch
			// below only prints the trace, so no notification is shown.
			int msgType = Integer.parseInt(aIntent.getExtras().getString("msgtype"));
			String message = aIntent.getExtras().getString("message");
			
			Log.d(mLogTag, "onReceive msgType: " + msgType);
			Log.d(mLogTag, "onReceive message: " + message);
			
			String ts = aIntent.getExtras().getString("laporan");
			Log.d(mLogTag, "onReceive laporan: " + ts);
			
			// Types with no case, such as 3, are ignored.
			switch (msgType) {
			case MSG_TYPE_ANNOUNCMENT:
				receiveAnnouncementHandler(aContext, aIntent);
				break;
			case MSG_TYPE_REGISTRATION_APPROVED:
				receiveRegisterApproveHandler(aContext, aIntent);
				break;
			case MSG_TYPE_TEST:
				receiveAnnouncementHandler(aContext, aIntent);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		Log.d(mLogTag, "onReceive end");
	}

	/**
	 * Returns the stored id only if it was saved under the current app version code; otherwise
	 * returns "". When no version was ever saved, the default -1 is compared with the current
	 * code.
	 */
	private static String getRegistrationId() {
		String registrationId = mPref.getString(Constant.KEY_PREF_GCM_DEVICE_ID, "");
		Log.d(mLogTag, "registrationId: " + registrationId);
	
		if (registrationId == null) {
			return "";
		} else if (registrationId.equals("")) {
			Log.d(mLogTag, "Registration not found.");
			return "";
		} else {
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = mPref.getInt(Constant.KEY_PREF_GCM_APP_VERSION, -1);
			int currentVersion = AppUtils.getAppVersionCode(mContext);

			Log.d(mLogTag, "getRegistrationId registeredVersion: " + registeredVersion);
			Log.d(mLogTag, "getRegistrationId currentVersion: " + currentVersion);
			
			if (registeredVersion != currentVersion) {
				Log.d(mLogTag, "App ver changed from " + registeredVersion + " to " + currentVersion);
				return "";
			}
		}
		return registrationId;
	}

	@SuppressWarnings("unchecked")
	private static void registerInBackground() {

		Log.d(mLogTag, "registerInBackground: start");
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Log.d(mLogTag, "AsyncTask-doInBackground: start");
				try {
					if (mGcm == null) {
						mGcm = GoogleCloudMessaging.getInstance(mContext);
					}
					Log.d(mLogTag, "mSenderID: " + mSenderID);
					// Blocking network call, which is why it runs in doInBackground rather than on
					// the calling thread.
					mGcmID = mGcm.register(mSenderID);
					Log.d(mLogTag, "Device registered, registration ID: " + mGcmID);

					String oldGCMID = mPref.getString(Constant.KEY_PREF_GCM_DEVICE_ID, "");
					// If the new id matches the stored one (for example, stored "A" under version
					// 3 and the app is now 4), only the version is rewritten and the server is not
					// contacted.
					if (!mGcmID.equals(oldGCMID)) {
						registerGCMToServer(mGcmID);						
					} else {
						SharedPreferences.Editor editor = mPref.edit();
						editor.putString(Constant.KEY_PREF_GCM_DEVICE_ID, mGcmID);
						editor.putInt(Constant.KEY_PREF_GCM_APP_VERSION,
								AppUtils.getAppVersionCode(mContext));
						editor.commit();
					}
				} catch (IOException ex) {
					Log.d(mLogTag, "Error :" + ex.getMessage());
				}
				Log.d(mLogTag, "AsyncTask-doInBackground: end");
				return null;
			}

		}.execute(null, null, null);
		Log.d(mLogTag, "registerInBackground: end");
	}

	/**
	 * Posts model, user id and registration id through NHttpTask; the id is saved locally only
	 * from the completion callback.
	 */
	private static void registerGCMToServer(final String aGCMId) {
		Log.d(mLogTag, "registerGCMToServer() called");
		
		AsyncHttpTask.MObserver httpTaskObserver = new AsyncHttpTask.MObserver() {
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				Log.d(mLogTag, "OnComplete send log to server with gcm action, response: "+aResponse.Status());
				// Any other status, or a cancel, leaves the preferences untouched, so registration
				// is retried on a later Init.
				if (aResponse.Status()==200) {
					String responseStr = new String(aResponse.Content());
					Log.d(mLogTag, "OnComplete send log to server with gcm action, response: "+responseStr);
					SharedPreferences.Editor editor = mPref.edit();
					// Saves the static mGcmID, which registerInBackground set just before this
					// call.
					editor.putString(Constant.KEY_PREF_GCM_DEVICE_ID, mGcmID);
					editor.putInt(Constant.KEY_PREF_GCM_APP_VERSION,
							AppUtils.getAppVersionCode(mContext));
					editor.commit();
				}				
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
				Log.d(mLogTag, "OnCancelled send log to server with gcm action");			
			}
		};
		
		NHttpTask logTask = new NHttpTask(mContext, httpTaskObserver);
		logTask.addPostParam("model", Build.MODEL);
		logTask.addPostParam("userId", mUserId);
		logTask.addPostParam("regId", aGCMId);
		logTask.RegisterIdGCM(mUserId);
		
	}

	private void receiveAnnouncementHandler(Context aContext, Intent aIntent) {
		notifyMessage(aContext, aIntent.getExtras().getString("message"));
	}
	
	private void receiveRegisterApproveHandler(Context aContext, Intent aIntent) {
		notifyMessage(aContext, aIntent.getExtras().getString("message"));
	}

	/**
	 * Shows the message as a notification; tapping it opens the app.
	 */
	private void notifyMessage(Context aContext, String aMessage) {
		// The same request code and notification id are used every time, so each new message
		// replaces the previous notification.
		mNotificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// FLAG_UPDATE_CURRENT reuses the existing PendingIntent for REQ_CODE1 and updates its
		// extras instead of creating a second one.
		PendingIntent openApp = PendingIntent.getActivity(aContext, REQ_CODE1,
				new Intent(aContext, ActivitySplash.class), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(aContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(aContext.getString(R.string.app_name))
				.setContentText(aMessage)
				.setContentIntent(openApp)
				.setAutoCancel(true);
		mNotificationManager.notify(REQ_CODE1, builder.build());
	}
}
