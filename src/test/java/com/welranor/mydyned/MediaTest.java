/*
 * Drives the media flow through real activities: before each test the user is signed in as a
 * student, with no media language and a Wi-Fi connection. A test then opens home, taps the media
 * tile and inspects the intent that starts the pager of media categories. Helpers find views by
 * their shown text, climb to the view that handles clicks, wait for the next started activity and
 * read the serialized MediaMenu list out of it. Where the app shows a dialog first, a test must
 * wait for it and press OK before that intent appears.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welranor.mydyned.model.MediaMenu;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Media: the home tile's list, the category tabs and the media language. */
public class MediaTest extends BackendTest {
	/**
	 * Application context for preferences and string lookups, set again before each test.
	 */
	private Context mApp;

	/**
	 * Runs before every test so each starts from the same sign-in, role, language setting and
	 * network; a test that needs another role, language or network changes it after this.
	 */
	@Before
	public void signIn() {
		mApp = RuntimeEnvironment.getApplication();
		PreferencesUtil p = PreferencesUtil.getInstance(mApp);
		p.setLoggedIn(true);
		p.setAppKey("key-ann");
		p.setRoleKey("student");
		Setting.getInstance(mApp).setLangString("");
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** Sets the active network: a ConnectivityManager type, or -1 for none. */
	static void network(int aType) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type sets a null NetworkInfo, so there is no active connection; any other
		// type gets info that is CONNECTED, has subtype 0, and is both available and connected.
		shadowOf(cm).setActiveNetworkInfo(aType < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, aType, 0, true, true));
	}

	/** The first view under aRoot showing aText, or null. */
	static TextView text(View aRoot, String aText) {
		// Depth-first in child order, so when several views show the same text the first in layout
		// order wins. The whole displayed text must match exactly, so an upper-case tile label
		// must be searched for in upper case.
		if (aRoot instanceof TextView && aText.equals(((TextView) aRoot).getText().toString()))
			return (TextView) aRoot;
		if (aRoot instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
				TextView found = text(((ViewGroup) aRoot).getChildAt(i), aText);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The nearest view from aView up that takes clicks. */
	static View clickable(View aView) {
		// The label found by text() need not be the view that handles the tap, so this climbs
		// parents until one has a click listener.
		while (!aView.hasOnClickListeners())
			aView = (View) aView.getParent();
		return aView;
	}

	/**
	 * Polls until a start is queued, then consumes it, so a second call waits for the next start
	 * instead of returning the same intent.
	 */
	static Intent waitStarted(Activity aActivity) throws Exception {
		waitUntil(() -> shadowOf(aActivity).peekNextStartedActivity() != null);
		return shadowOf(aActivity).getNextStartedActivity();
	}

	/**
	 * Checks that the newest dialog shows exactly aMessage before pressing OK, so an unexpected
	 * dialog fails the test instead of being dismissed.
	 */
	static void clickDialogOk(String aMessage) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(aMessage, ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_button_ok).performClick();
	}

	/** Opens home signed in and taps the Media tile. */
	private ActivityMain tapMediaTile() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The tile's label is searched for in upper case. The 500 ms idle lets work the tap posted
		// with a delay run before the caller starts waiting for its results.
		View tile = text(main.getWindow().getDecorView(), mApp.getString(R.string.home_menu_media).toUpperCase());
		clickable(tile).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return main;
	}

	@SuppressWarnings("unchecked")
	static ArrayList<MediaMenu> menus(Intent aIntent) {
		// Fails unless the intent targets ActivityPagerMedia, then returns the category list it
		// carries under EXTRA_MEDIA_LIST.
		assertEquals(ActivityPagerMedia.class.getName(), aIntent.getComponent().getClassName());
		return (ArrayList<MediaMenu>) aIntent.getSerializableExtra(ActivityPagerMedia.EXTRA_MEDIA_LIST);
	}

	static String titles(MediaMenu aMenu) {
		// Flattens a menu into a string in the map's iteration order, so expected strings also
		// check the order of groups and items. For example, category Audio with group Listening
		// holding two items gives "Audio: Listening/At the market Listening/Podcast 1".
		StringBuilder sb = new StringBuilder(aMenu.getCategory() + ":");
		for (String group : aMenu.getMediaItems().keySet())
			for (com.welranor.mydyned.model.MediaItem m : aMenu.getMediaItems().get(group))
				sb.append(" ").append(group).append("/").append(m.getTitle());
		return sb.toString();
	}

	@Test
	public void tileOpensTabsOfTheRolesCategories() throws Exception {
		// Uses the teacher role for this tap. The expected Videos line then includes a Teaching
		// group, and the pager built from the same intent must show no Staff tab.
		PreferencesUtil.getInstance(mApp).setRoleKey("teacher");
		ActivityMain main = tapMediaTile();
		Intent i = waitStarted(main);
		ArrayList<MediaMenu> list = menus(i);
		assertEquals(3, list.size());
		assertEquals("Videos: Beginner/Greetings Beginner/Numbers Advanced/Debates Teaching/Class warm-ups", titles(list.get(0)));

		// Builds the pager from the intent the tile started, so its tabs come from the three
		// categories checked above.
		ActivityPagerMedia pager = Robolectric.buildActivity(ActivityPagerMedia.class, i).setup().get();
		View root = pager.getWindow().getDecorView();
		assertNotNull(text(root, "Audio"));
		assertNotNull(text(root, "Documents"));
		assertNull(text(root, "Staff"));
	}

	@Test
	public void emptyListAsksAgainWithoutLanguage() throws Exception {
		// With language ja set, the first load ends in an error dialog and nothing is started.
		// After OK, the app loads again without the language and the second result supplies the
		// Audio category.
		Setting.getInstance(mApp).setLangString("ja");
		ActivityMain main = tapMediaTile();
		// Waits for a dialog that has a message view, because a dialog without one may be the
		// latest dialog first.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertNull(shadowOf(main).peekNextStartedActivity());
		clickDialogOk(mApp.getString(R.string.error_load_media_list));
		assertEquals("Audio: Listening/At the market Listening/Podcast 1", titles(menus(waitStarted(main)).get(1)));
	}

	@Test
	public void mobileDataWarnsBeforeTheList() throws Exception {
		// On a mobile network the app warns before loading. The pager starts only after OK and
		// still receives all three categories.
		network(ConnectivityManager.TYPE_MOBILE);
		ActivityMain main = tapMediaTile();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertNull(shadowOf(main).peekNextStartedActivity());
		clickDialogOk(mApp.getString(R.string.info_mobile_data_warning));
		assertEquals(3, menus(waitStarted(main)).size());
	}

	@Test
	public void pickedMediaLanguageFiltersTheList() throws Exception {
		// Picking Spanish stores the code es and closes the picker. The next tile tap then yields
		// one entry per category.
		ActivityPickMediaLanguage pick = Robolectric.buildActivity(ActivityPickMediaLanguage.class).setup().get();
		clickable(text(pick.getWindow().getDecorView(), "Spanish")).performClick();
		assertTrue(pick.isFinishing());
		assertEquals("es", Setting.getInstance(mApp).getLangString());

		ArrayList<MediaMenu> list = menus(waitStarted(tapMediaTile()));
		assertEquals("Videos: Beginner/Greetings", titles(list.get(0)));
		assertEquals("Audio: Listening/At the market", titles(list.get(1)));
		assertEquals("Documents: Guides/Study guide", titles(list.get(2)));
	}

	/** A pager without categories says so. */
	@Test
	public void emptyPagerSaysEmpty() throws Exception {
		// An empty but non-null list gives the pager no tabs. The empty label must then be visible
		// on screen, as isShown also checks every ancestor.
		Intent empty = new Intent(mApp, ActivityPagerMedia.class).putExtra(ActivityPagerMedia.EXTRA_MEDIA_LIST, new ArrayList<MediaMenu>());
		View root = Robolectric.buildActivity(ActivityPagerMedia.class, empty).setup().get().getWindow().getDecorView();
		assertTrue(text(root, mApp.getString(R.string.label_empty_list)).isShown());
	}
}
