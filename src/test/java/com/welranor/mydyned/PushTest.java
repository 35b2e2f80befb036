/*
 * Checks the push setup started by the signed-in home screen. The home screen obtains a
 * registration id from GoogleCloudMessaging, uploads it to the server, and then stores the id and
 * app version in default shared preferences. What is already stored decides what happens: the same
 * version skips registering; a different version registers again but uploads nothing when the id
 * is unchanged. A failed upload stores nothing. The last tests send broadcasts straight to the app
 * for an incoming push and for the WeChat refresh action.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welranor.backend.BackendServer;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends BackendTest {
	/**
	 * The keys must match the ones the app writes, or every read here returns its default.
	 */
	private static final String ID_KEY = "com.welranor.mydyned.common.Constant.gcm_device_id";
	private static final String VERSION_KEY = "com.welranor.mydyned.common.Constant.gcm_app_version";
	/**
	 * The registration id the tests expect the app to receive and store.
	 */
	private static final String REG_ID = "gcm-com.welranor.mydyned-YOUR_GCM_SENDER_ID";
	private Application app;
	private SharedPreferences gcmPref;

	@Before
	public void signIn() {
		app = RuntimeEnvironment.getApplication();
		gcmPref = PreferenceManager.getDefaultSharedPreferences(app);
		PreferencesUtil pref = PreferencesUtil.getInstance(app);
		pref.setLoggedIn(true);
		pref.setAppKey("key-1");
		// Lets the server map key-1, the key the app sends, to a user, so the upload is accepted.
		server.appKeys.put("key-1", "member@example.com");
	}

	private void openHome() {
		Robolectric.buildActivity(ActivityMain.class).setup();
	}

	@Test
	public void signedInHomeRegistersDeviceWithServer() throws Exception {
		openHome();
		waitUntil(() -> !gcmPref.getString(ID_KEY, "").isEmpty());
		assertEquals(REG_ID, gcmPref.getString(ID_KEY, ""));
		// The app must store version 255 alongside the id, and the server must record the app key
		// as userId for that id.
		assertEquals(255, gcmPref.getInt(VERSION_KEY, -1));
		assertEquals("key-1", server.registrations.get(REG_ID).get("userId").getAsString());
	}

	@Test
	public void storedIdOfSameVersionIsReused() throws Exception {
		// A stored id with the current version must cause no register call and no upload.
		gcmPref.edit().putString(ID_KEY, REG_ID).putInt(VERSION_KEY, 255).commit();
		int before = GoogleCloudMessaging.getRegisterCount();
		openHome();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, GoogleCloudMessaging.getRegisterCount());
		assertTrue(server.registrations.isEmpty());
	}

	@Test
	public void versionChangeRegistersAgainAndSavesUnchangedIdWithoutUpload() throws Exception {
		// An older stored version forces a register call. The call returns the same id, so only
		// the version is rewritten and nothing is uploaded.
		gcmPref.edit().putString(ID_KEY, REG_ID).putInt(VERSION_KEY, 254).commit();
		openHome();
		waitUntil(() -> gcmPref.getInt(VERSION_KEY, -1) == 255);
		assertEquals(REG_ID, gcmPref.getString(ID_KEY, ""));
		assertTrue(server.registrations.isEmpty());
	}

	@Test
	public void failedUploadSavesNothing() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		// Counts upload attempts and answers each one with status 500.
		server.route("gcm/register", r -> {
			calls.incrementAndGet();
			return new BackendServer.Reply(500, new byte[0], "text/plain");
		});
		openHome();
		waitUntil(() -> calls.get() >= 1);
		// Gives the failed reply time to be handled before the check; otherwise the empty id could
		// simply mean the upload had not finished.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", gcmPref.getString(ID_KEY, ""));
	}

	@Test
	public void pushMessageShowsNotificationThatOpensApp() {
		// With msgtype 2 and a message, the receiver must post one notification that shows the
		// message and whose tap starts ActivitySplash.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("msgtype", "2");
		push.putExtra("message", "School closed on Friday");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("School closed on Friday", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivitySplash.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void unknownOrMissingMessageTypeIsDropped() {
		// Both an unknown type and a missing msgtype must produce no notification.
		Intent unknown = new Intent("com.google.android.c2dm.intent.RECEIVE");
		unknown.putExtra("msgtype", "7");
		unknown.putExtra("message", "x");
		app.sendBroadcast(unknown);
		Intent missing = new Intent("com.google.android.c2dm.intent.RECEIVE");
		missing.putExtra("message", "y");
		app.sendBroadcast(missing);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void weChatRefreshBroadcastRegistersApp() {
		// The refresh action must make the app register its WeChat app id through WXAPIFactory.
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.getRegisteredAppId());
	}
}
