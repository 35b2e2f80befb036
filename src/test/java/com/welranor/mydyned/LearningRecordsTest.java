/*
 * Tests the My Records screen, a WebView showing the account pages behind Plus and Pro tabs.
 * signIn seeds the stub server with a user and app key and marks preferences as signed in. open
 * builds the screen with no extras, as the records tile does, and page reads the last URL the
 * WebView loaded. The tests cover the Plus page after sign-in, linking a Pro account through
 * ActivitySignInPro, the sign-in detour when signed out, the error dialog when the Pro server list
 * fails, and clearing cookies on leave.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welranor.mydyned.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LearningRecordsTest extends BackendTest {
	/**
	 * %s is filled with plus or pro per tab; the app key in it must match the one signIn stores.
	 */
	private static final String KPage = "https://accounts.example/index.php/account/%s/nohead?app_key=key-1&mode=webview&layout=mobile";
	private Context app;
	private PreferencesUtil pref;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = PreferencesUtil.getInstance(app);
	}

	private void signIn() {
		JsonObject user = new JsonObject();
		user.addProperty("email", "member@school.example");
		server.users.put("member@school.example", user);
		server.appKeys.put("key-1", "member@school.example");
		pref.setLoggedIn(true);
		pref.setAppKey("key-1");
	}

	/** My Records as the records tile opens it: no extras. */
	private ActivityController<ActivityMyRecords> open() {
		return Robolectric.buildActivity(ActivityMyRecords.class).setup();
	}

	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.wvContainer)).getLastLoadedUrl();
	}

	private static boolean selected(Activity a, int aTab) {
		return ((TextView) a.findViewById(aTab)).isSelected();
	}

	@Test
	public void signedInShowsThePlusPage() {
		signIn();
		ActivityMyRecords a = open().get();
		assertEquals(String.format(KPage, "plus"), page(a));
		assertTrue(selected(a, R.id.btnWelranorPlus));
	}

	@Test
	public void proTabWithoutProIdLinksProAndReturnsToTheProPage() throws Exception {
		signIn();
		final ActivityMyRecords a = open().get();
		a.findViewById(R.id.btnWelranorPro).performClick();
		// The Pro tab first loads the server list asynchronously, so the sign-in screen starts
		// only after that reply; peek leaves the intent for the get on the next line.
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sp = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivitySignInPro.class.getName(), sp.intent.getComponent().getClassName());
		// The expected name and id come from the stub's own account data, so the test follows
		// whatever pro_servers holds; only the first entry is compared.
		JsonObject first = server.data("account").getAsJsonArray("pro_servers").get(0).getAsJsonObject();
		assertEquals(first.get("name").getAsString(), sp.intent.getStringArrayListExtra(ActivitySignInPro.EXTRA_LIST_SERVER_NAME).get(0));
		assertEquals(first.get("server").getAsString(), sp.intent.getStringArrayListExtra(ActivitySignInPro.EXTRA_LIST_SERVER_ID).get(0));

		// back without a Pro id: Plus again, page kept
		shadowOf(a).receiveResult(sp.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result falls back to the Plus tab without another load, so the Plus URL
		// stays the last one loaded.
		assertTrue(selected(a, R.id.btnWelranorPlus));
		assertEquals(String.format(KPage, "plus"), page(a));

		// back with a Pro id: the Pro page; Plus tab reloads Plus, Pro tab then goes straight to Pro
		a.findViewById(R.id.btnWelranorPro).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		// The Pro id is stored before RESULT_OK is delivered, so the link already exists when the
		// screen handles the result.
		pref.setProId("learner@pro.example");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(String.format(KPage, "pro"), page(a));
		assertTrue(selected(a, R.id.btnWelranorPro));
		a.findViewById(R.id.btnWelranorPlus).performClick();
		assertEquals(String.format(KPage, "plus"), page(a));
		a.findViewById(R.id.btnWelranorPro).performClick();
		assertEquals(String.format(KPage, "pro"), page(a));
		// With a Pro id stored, the Pro tab loads its page directly and starts no sign-in screen.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void notSignedInAsksSignInAndShowsPlusPageOnlyOnceSignedIn() {
		ActivityMyRecords a = open().get();
		ShadowActivity.IntentForResult si = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivitySignIn.class.getName(), si.intent.getComponent().getClassName());
		assertNull(page(a));
		shadowOf(a).receiveResult(si.intent, Activity.RESULT_CANCELED, null);
		assertNull(page(a));
		signIn();
		// The same cancelled result that loaded nothing before now loads the Plus page, so the
		// outcome follows the stored sign-in state rather than the result code.
		shadowOf(a).receiveResult(si.intent, Activity.RESULT_CANCELED, null);
		assertEquals(String.format(KPage, "plus"), page(a));
		assertTrue(selected(a, R.id.btnWelranorPlus));
	}

	@Test
	public void proServerListFailureShowsDialog() throws Exception {
		signIn();
		// Stopping the server before the Pro click makes the server-list request fail; a dialog
		// must show instead of the sign-in screen.
		server.stop();
		ActivityMyRecords a = open().get();
		a.findViewById(R.id.btnWelranorPro).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertEquals(app.getString(R.string.error_load_server_pro),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void leavingClearsCookies() {
		signIn();
		ActivityController<ActivityMyRecords> c = open();
		CookieManager.getInstance().setCookie("https://accounts.example/", "session=abc");
		assertTrue(CookieManager.getInstance().hasCookies());
		// Pausing and stopping the screen must empty the shared CookieManager, so a later page
		// starts without this session's cookies.
		c.pause().stop();
		assertFalse(CookieManager.getInstance().hasCookies());
	}
}
