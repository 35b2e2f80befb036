/*
 * Gives the account tests shared steps on top of BackendTest's fake server. signIn writes the
 * values a finished sign-in would leave and registers the app key on the server, and home builds
 * the main activity with its menu open. Small helpers tap views, fill fields, cut the network,
 * read message dialogs and toasts, and drive the list picker. Taps and results run posted work by
 * advancing the main looper 500 ms; helpers needing a view or dialog that comes later poll with
 * waitUntil. Tests call signIn before building a screen, because screens read the stored values
 * when they are created.
 */
package com.welranor.mydyned;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account tests' shared steps: a signed-in user, taps, the list picker, dialogs and toasts. */
public abstract class AccountBaseTest extends BackendTest {
	static final String MEMBER = "member@school.example";

	/**
	 * Makes a new wrapper on each call, but all wrappers use the application's one store, so
	 * values set here are the ones the app reads.
	 */
	PreferencesUtil prefs() {
		return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Signs the seed user in as the sign-in screen would leave it: an app key and the stored values. */
	String signIn(String aEmail) {
		// For the member seed user the key is "key-" plus its address, and server.appKeys maps
		// that key back to the email for later checks. The email must be in server.users, or the
		// reads below throw.
		String key = "key-" + aEmail;
		server.appKeys.put(key, aEmail);
		prefs().setLoggedIn(true);
		prefs().setAppKey(key);
		prefs().setName(server.users.get(aEmail).get("name").getAsString());
		prefs().setCountryCode(server.users.get(aEmail).get("country_iso").getAsString());
		return key;
	}

	/**
	 * ActivityMain as the splash opens it: with the banners already loaded (else the home page loads
	 * them and recreates the activity), the side menu open.
	 */
	ActivityMain home() throws Exception {
		// setup() takes the activity through create, start and resume, so the side menu exists
		// before openMenu.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
		return main;
	}

	static void idle() {
		// Runs the main looper tasks that fall due in the next 500 ms of its clock, which covers
		// delayed click actions and posted results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A tap, and the scale animation that runs its action. */
	static void tap(View aView) {
		aView.performClick();
		idle();
	}

	static void type(Activity aActivity, int aId, String aText) {
		((TextView) aActivity.findViewById(aId)).setText(aText);
	}

	static String text(View aRoot, int aId) {
		return ((TextView) aRoot.findViewById(aId)).getText().toString();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Waits for a showing message dialog of ActivityUtils and returns its text. */
	static String dialogMessage() throws Exception {
		waitUntil(() -> messageDialog() != null);
		return text(messageDialog().getWindow().getDecorView(), R.id.dialog_message);
	}

	/** The last shown ActivityUtils dialog that still shows (loading dialogs may come and go after it). */
	static Dialog messageDialog() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest, skipping dismissed dialogs and those without a message
		// view, such as loading or date dialogs; returns null when none matches.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.dialog_message) != null)
				return shown.get(i);
		return null;
	}

	static void dialogButton(int aId) {
		// Acts on the newest showing message dialog and throws a null pointer exception if none is
		// showing.
		messageDialog().findViewById(aId).performClick();
		idle();
	}

	static String waitToast() throws Exception {
		// Returns the first toast text seen, so callers reset ShadowToast beforehand when an older
		// toast must not count.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asserts the toast the tap gives. */
	static void tapToasts(View aView, String aToast) {
		// The reset keeps a toast from an earlier step from passing. The toast must appear within
		// the tap's 500 ms idle, because nothing here waits longer.
		ShadowToast.reset();
		tap(aView);
		assertEquals(aToast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the ActivityDynamicListPicker the host started for a result, taps the row and hands its
	 * result back to the host. Returns the picker's intent.
	 */
	static Intent pick(Activity aHost, int aRow) {
		// Consumes the host's next for-result start, so a second pick needs a second start.
		ShadowActivity.IntentForResult req = shadowOf(aHost).getNextStartedActivityForResult();
		assertEquals(ActivityDynamicListPicker.class.getName(), req.intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(ActivityDynamicListPicker.class, req.intent).setup().get();
		ListView list = picker.findViewById(R.id.lvOptions);
		// The click is given a row view made by the adapter, with the row number used as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(aRow, null, list), aRow, aRow);
		// Returns the picker's result code and data under the same request intent, which
		// Robolectric matches to the host's request code.
		shadowOf(aHost).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		return req.intent;
	}

	/** The side menu row of ActivityMain with this title. */
	static View menuItem(ActivityMain aMain, int aTitle) {
		return find((ViewGroup) aMain.getResideMenu().getMenuView(), aMain.getString(aTitle));
	}

	private static View find(ViewGroup aGroup, String aTitle) {
		// Searches depth-first in layout order, checking a child's own title before its
		// descendants; returns null when no menu row has the title.
		for (int i = 0; i < aGroup.getChildCount(); i++) {
			View v = aGroup.getChildAt(i);
			if (v instanceof ResideMenuItem && ((ResideMenuItem) v).getTitle().equals(aTitle))
				return v;
			View found = v instanceof ViewGroup ? find((ViewGroup) v, aTitle) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
