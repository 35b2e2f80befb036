/*
 * Covers ActivityMain beyond its grid: what start sets up (language, side menu, location and the
 * ping), the sign-in gate, and the update prompt driven by the home reply's build. It also covers
 * moving between the side menu's pages and home, sign out, and the quit prompt. Pages are
 * fragments under the tag "fragment", read after idling so pending transactions have run. Menu
 * items are collected from the menu view in display order and addressed by the index constants.
 * Some tests cut the network or change server routes after start, so only the later requests fail.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.welranor.backend.BackendServer;
import com.welranor.mydyned.component.JSmartViewPager;
import com.welranor.mydyned.fragment.FragmentLeftHome;
import com.welranor.mydyned.fragment.FragmentLeftMoreApps;
import com.welranor.mydyned.fragment.FragmentLeftProfile;
import com.welranor.mydyned.fragment.FragmentLeftServer;
import com.welranor.mydyned.fragment.FragmentLeftSettings;
import com.welranor.mydyned.fragment.FragmentLeftSupport;
import com.welranor.mydyned.manager.BannerManager;
import com.welranor.mydyned.model.Country;
import com.welranor.mydyned.model.Profile;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ActivityMain: start, sign-in gate, update prompt, side menu and its pages, sign out, quit, restart. */
public class HomeMainTest extends HomeBaseTest {
	/**
	 * Positions in the menu's display order: home, profile, settings, then servers, support and
	 * more apps, with sign out last.
	 */
	private static final int HOME = 0, PROFILE = 1, SETTINGS = 2, SIGN_OUT = 6;

	private static Object page(ActivityMain aMain) {
		// Idling first runs pending fragment transactions, so the lookup sees the page just
		// chosen.
		idle(0);
		return aMain.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	private static String title(ActivityMain aMain) {
		return ((TextView) aMain.findViewById(R.id.header_title)).getText().toString();
	}

	private static int headerIcon(ActivityMain aMain) {
		// The header's left icon tells the home page (the reside icon) from inner pages (the back
		// icon).
		return shadowOf(((android.widget.ImageView) aMain.findViewById(R.id.header_left_menu)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Depth-first, so the items come out in menu order and match the index constants.
	 */
	private static void items(View aView, List<ResideMenuItem> aOut) {
		if (aView instanceof ResideMenuItem)
			aOut.add((ResideMenuItem) aView);
		else if (aView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
				items(((ViewGroup) aView).getChildAt(i), aOut);
	}

	private static List<ResideMenuItem> items(ActivityMain aMain) {
		List<ResideMenuItem> out = new ArrayList<ResideMenuItem>();
		items(aMain.getResideMenu().getMenuView(), out);
		return out;
	}

	/** Opens the menu, taps the item and lets its scale animation end. */
	private static void tapItem(ActivityMain aMain, int aIndex) {
		aMain.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
		items(aMain).get(aIndex).performClick();
		// 500 ms lets the menu's scale animation end.
		idle(500);
	}

	private static void swipe(ActivityMain aMain, float y) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < 3; k++) {
			// Down at x 20, then move and up at x 200 on the same y: a left-to-right drag of 180
			// px.
			MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[k], k == 0 ? 20 : 200, y, 0);
			aMain.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void startBuildsMenuAndHomeThenLocatesAndPings() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-6.2);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		BDLocation bd = new BDLocation(39.9, 116.4, "CN");
		LocationClient.setTestLocation(bd);
		// The stored language is applied to the activity's resources on start; the Turkish labels
		// asserted below come from it.
		PreferencesUtil.getInstance(app).setAppLanguage("tr");
		ActivityMain main = start();
		assertEquals("tr", main.getResources().getConfiguration().locale.getLanguage());
		assertTrue(page(main) instanceof FragmentLeftHome);
		assertEquals(main.getString(R.string.app_name), title(main));
		View menu = main.getResideMenu().getMenuView();
		assertEquals("Mira Member", ((TextView) menu.findViewById(R.id.txtProfileName)).getText().toString());
		assertEquals("S\u00fcr\u00fcm 2.5.5 - derleme 2.5.5", ((TextView) menu.findViewById(R.id.txtVersionName)).getText().toString());
		StringBuilder titles = new StringBuilder();
		for (ResideMenuItem item : items(main))
			titles.append(item.getTitle()).append(";");
		assertEquals("Ana sayfa;Profil;Ayarlar;Sunucular;Destek;Di\u011fer uygulamalar;Oturumu kapat;", titles.toString());
		// The location and the ping both arrive in the background.
		waitUntil(() -> LocationUtil.isPingGoogleSucceded() && LocationUtil.getMyBDLocation() != null);
		// The GPS last-known location is stored as the same object, and so is the Baidu one, with
		// its country code lower-cased from "CN" to "cn".
		assertSame(fix, LocationUtil.getMyLocation());
		assertSame(bd, LocationUtil.getMyBDLocation());
		assertEquals("cn", LocationUtil.getBDCountryCode());
		// The Baidu client stops after its first fix.
		LocationClient.setTestLocation(new BDLocation(1, 2, "ID"));
		idle(3000);
		assertSame(bd, LocationUtil.getMyBDLocation());
		// The header hook re-reads the stored name.
		PreferencesUtil.getInstance(app).setName("Mira B. Member");
		main.reloadAvatar();
		assertEquals("Mira B. Member", ((TextView) menu.findViewById(R.id.txtProfileName)).getText().toString());
	}

	@Test
	public void laterFixIsTakenAndFailedPingRecorded() throws Exception {
		// The server is stopped and the ping flag starts true, so the wait passes only if the app
		// records the failed ping.
		server.stop();
		LocationUtil.setPingGoogleSuccess(true);
		start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.0);
		// A location update after start replaces the stored location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle(100);
		assertEquals(41.0, LocationUtil.getMyLocation().getLatitude(), 0.001);
		waitUntil(() -> !LocationUtil.isPingGoogleSucceded());
	}

	@Test
	public void signedOutUserIsSentToSignIn() {
		PreferencesUtil.getInstance(app).setLoggedIn(false);
		ActivityMain main = start();
		// A signed-out user is sent to sign-in before the home page is used.
		assertTrue(main.isFinishing());
		assertEquals(ActivitySignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerBuildOffersStoreLink() throws Exception {
		// Build 2.5.6 stripped of dots is 256, above versionCode 255, so the prompt appears.
		server.data("home").getAsJsonObject("app_versions").addProperty("build", "2.5.6");
		ActivityMain main = start();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		PreferencesUtil p = PreferencesUtil.getInstance(app);
		// The same home reply stores the app description and the China link.
		assertEquals("MyDynEd, English for the WelraNor school network", p.getAppDesc());
		assertEquals("http://127.0.0.1:8080/apk/mydyned.apk", p.getChinaLinkStore());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.welranor.mydyned", store.getDataString());
		// Accepting the update opens the store and finishes the activity.
		assertTrue(main.isFinishing());
	}

	/** The dot-stripped build against versionCode 255: 2.5.10 (2510) is newer, 2.5.5 is not. */
	@Test
	public void updatePromptComparesBuildWithVersionCode() throws Exception {
		server.data("home").getAsJsonObject("app_versions").addProperty("build", "2.5.10");
		ActivityMain main = start();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Declining dismisses the prompt and keeps the app open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isFinishing());
		ShadowAlertDialog.reset();
		// Emptying the link store lets its refilling mark the second start's home reply as
		// handled; the dialog reset above means any new prompt would be seen.
		PreferencesUtil.getInstance(app).setLinkStore("");
		server.data("home").getAsJsonObject("app_versions").addProperty("build", "2.5.5");
		start();
		waitUntil(() -> !PreferencesUtil.getInstance(app).getLinkStore().isEmpty());
		idle(100);
		// Build 2.5.5 strips to 255, equal to versionCode, so no prompt is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuOpensFromHeaderAndSwipeAndBackClosesIt() {
		ActivityMain main = start();
		main.findViewById(R.id.header_left_menu).performClick();
		assertTrue(main.getResideMenu().isOpened());
		assertEquals(View.VISIBLE, main.getResideMenu().getMenuView().getVisibility());
		// Back with the menu open closes the menu and does not ask to quit.
		main.onBackPressed();
		assertFalse(main.getResideMenu().isOpened());
		assertNull(dialogMessage());
		// A left-to-right swipe over the grid opens it; over the banner frame it does not.
		swipe(main, main.findViewById(R.id.gvHomeMenu).getBottom() - 20);
		assertTrue(main.getResideMenu().isOpened());
		main.onBackPressed();
		View banner = main.findViewById(R.id.fl_banner);
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		// at[1] is the frame's top in the window; half its height puts the drag on the banner,
		// which does not open the menu.
		swipe(main, at[1] + banner.getHeight() / 2);
		assertFalse(main.getResideMenu().isOpened());
	}

	@Test
	public void menuPagesOpenAndHeaderOrBackReturnHome() {
		ActivityMain main = start();
		Class<?>[] pages = { FragmentLeftSettings.class, FragmentLeftServer.class, FragmentLeftSupport.class, FragmentLeftMoreApps.class };
		int[] titles = { R.string.page_title_settings, R.string.page_title_server, R.string.page_title_support, R.string.page_title_moreapps };
		for (int i = 0; i < pages.length; i++) {
			tapItem(main, SETTINGS + i);
			assertTrue(pages[i].isInstance(page(main)));
			assertEquals(main.getString(titles[i]), title(main));
			assertEquals(R.drawable.icon_header_back, headerIcon(main));
			assertFalse(main.getResideMenu().isOpened());
			// Even pages return home through the header button and odd ones through back; both
			// must restore the home page and the reside icon.
			if (i % 2 == 0)
				main.findViewById(R.id.header_left_menu).performClick();
			else
				main.onBackPressed();
			assertTrue(page(main) instanceof FragmentLeftHome);
			assertEquals(R.drawable.icon_header_reside, headerIcon(main));
		}
		// Choosing home from an inner page returns with the app name as title and the menu closed.
		tapItem(main, SETTINGS);
		tapItem(main, HOME);
		assertTrue(page(main) instanceof FragmentLeftHome);
		assertEquals(main.getString(R.string.app_name), title(main));
		assertFalse(main.getResideMenu().isOpened());
	}

	@Test
	public void menuPagesOfflineShowDialogAndStay() {
		ActivityMain main = start();
		offline();
		// Indices 2 to 5: settings, servers, support and more apps, each of which needs the
		// network.
		for (int i = SETTINGS; i < SIGN_OUT; i++) {
			tapItem(main, i);
			assertEquals(main.getString(R.string.error_no_internet), dialogMessage());
			clickDialog(R.id.dialog_button_ok);
			assertTrue(page(main) instanceof FragmentLeftHome);
			// The menu stays open after the dialog, so the user can pick again.
			assertTrue(main.getResideMenu().isOpened());
		}
	}

	@Test
	public void profileOpensAfterProfileCountriesAndLanguages() throws Exception {
		final ActivityMain main = start();
		tapItem(main, PROFILE);
		// The profile page opens only once the profile, countries and languages have all been
		// fetched.
		waitUntil(() -> page(main) instanceof FragmentLeftProfile);
		android.os.Bundle args = ((FragmentLeftProfile) page(main)).getArguments();
		assertEquals("Mira Member", ((Profile) args.getSerializable(FragmentLeftProfile.ARG_PROFILE)).getName());
		// The countries without the first ("Select country").
		List<?> countries = (List<?>) args.getSerializable(FragmentLeftProfile.ARG_COUNTRY_LIST);
		// One fewer than the seed list: the first country, the placeholder, is dropped, so
		// Indonesia comes first.
		assertEquals(server.data("home").getAsJsonArray("countries").size() - 1, countries.size());
		assertEquals("Indonesia", ((Country) countries.get(0)).getName());
		assertEquals(3, ((List<?>) args.getSerializable(FragmentLeftProfile.ARG_LANGUAGE_LIST)).size());
		assertEquals(main.getString(R.string.page_title_profile), title(main));
		assertEquals(R.drawable.icon_header_back, headerIcon(main));
		assertFalse(main.getResideMenu().isOpened());
		// The menu header opens it too.
		main.showHome(false);
		main.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
		((View) main.getResideMenu().getMenuView().findViewById(R.id.txtProfileName).getParent()).performClick();
		idle(500);
		waitUntil(() -> page(main) instanceof FragmentLeftProfile);
	}

	@Test
	public void profileFailuresKeepMenuOpen() throws Exception {
		final ActivityMain main = start();
		// Only the languages request fails; the profile and countries succeed, yet the page still
		// does not open.
		server.route("language/list", r -> new BackendServer.Reply(500, new byte[0], "text/plain"));
		tapItem(main, PROFILE);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.error_server_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(page(main) instanceof FragmentLeftHome);
		assertTrue(main.getResideMenu().isOpened());
		offline();
		tapItem(main, PROFILE);
		waitUntil(() -> dialogMessage() != null);
		assertEquals(main.getString(R.string.error_no_internet), dialogMessage());
		assertTrue(main.getResideMenu().isOpened());
	}

	@Test
	public void signOutAsksThenLogsOutToSignIn() throws Exception {
		final ActivityMain main = start();
		tapItem(main, SIGN_OUT);
		assertEquals(main.getString(R.string.label_confirm_logout), dialogMessage());
		// Answering no keeps the user signed in and the menu open.
		clickDialog(R.id.dialog_button_no);
		assertTrue(PreferencesUtil.getInstance(app).isLoggedIn());
		assertTrue(main.getResideMenu().isOpened());
		tapItem(main, SIGN_OUT);
		clickDialog(R.id.dialog_button_yes);
		waitUntil(() -> main.isFinishing());
		// Signing out clears the stored login and key, and the server forgets the key.
		assertFalse(PreferencesUtil.getInstance(app).isLoggedIn());
		assertEquals("", PreferencesUtil.getInstance(app).getAppKey());
		assertFalse(server.appKeys.containsKey("key-" + MEMBER));
		assertEquals(ActivitySignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.getResideMenu().isOpened());
	}

	@Test
	public void signOutOfflineKeepsUserSignedIn() throws Exception {
		ActivityMain main = start();
		tapItem(main, SIGN_OUT);
		// The network is cut after the confirmation shows, so the failure comes from the sign-out
		// request itself.
		offline();
		clickDialog(R.id.dialog_button_yes);
		waitUntil(() -> main.getString(R.string.error_no_internet).equals(dialogMessage()));
		assertTrue(PreferencesUtil.getInstance(app).isLoggedIn());
		// A failed sign-out keeps both the stored login and the screen.
		assertFalse(main.isFinishing());
	}

	@Test
	public void backOnHomeAsksBeforeQuitting() {
		ActivityMain main = start();
		// Back on the home page with the menu closed asks before quitting.
		main.onBackPressed();
		assertEquals(main.getString(R.string.label_confirm_exit), dialogMessage());
		clickDialog(R.id.dialog_button_no);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		clickDialog(R.id.dialog_button_yes);
		assertTrue(main.isFinishing());
	}

	@Test
	public void bannersFetchedOnHomeThenRestart() throws Exception {
		BannerManager.getInstance().setBanners(null);
		// Built without setup so the first instance can be held before it starts.
		ctl = Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class));
		final ActivityMain first = ctl.get();
		ctl.setup();
		// A non-empty banner reply restarts the activity: the first instance is destroyed and the
		// controller holds a new one.
		waitUntil(() -> first.isDestroyed() && ctl.get() != first);
		assertEquals(2, BannerManager.getInstance().getBanners().size());
		ActivityMain main = ctl.get();
		assertTrue(page(main) instanceof FragmentLeftHome);
		// The new instance shows the two fetched banners.
		assertEquals(2, ((JSmartViewPager) main.findViewById(R.id.banner)).getAdapter().getCount());
	}
}
