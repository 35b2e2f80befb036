/*
 * Drives the main screen's side-menu pages under Robolectric against a local backend. It covers
 * settings rows and the pickers they open, the app-language change that recreates the main
 * activity, the about and ActivityOSL screens, the server list, the support web page, the
 * more-apps list with its install rules, and the app launcher. openMain logs in, builds
 * ActivityMain and records the controller, the activity and the fragment tagged "fragment";
 * clickMenu then clicks a side-menu item and refreshes that fragment, so page always names the
 * page on screen. Pickers are built as separate activities from the intent main started for a
 * result, and their result is fed back through receiveResult. Network replies arrive
 * asynchronously, so tests poll for them.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.special.ResideMenu.ResideMenuItem;
import com.welranor.backend.BackendServer;
import com.welranor.mydyned.fragment.FragmentLeftHome;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, pickers, app language, about, servers, support, more apps and the app launcher. */
public class SettingsTest extends BackendTest {
	/**
	 * Prefix of the list picker's extra keys, used to read the selected-position extra by its full
	 * name.
	 */
	private static final String PICKER = "com.welranor.mydyned.ActivityDynamicListPicker.";
	/**
	 * Kept so a test can tell whether main was recreated, because get() then returns a different
	 * instance.
	 */
	private ActivityController<ActivityMain> mainController;
	private ActivityMain main;
	/**
	 * The fragment tagged "fragment", looked up again after each navigation by openMain and
	 * clickMenu.
	 */
	private Fragment page;

	@Test
	public void defaultMapIsPickedInListPickerSavedAndShown() throws Exception {
		// The default is stored before main is built, so the settings page shows it on its first
		// display.
		Setting.getInstance(RuntimeEnvironment.getApplication()).setDefaultMap("Google");
		openPage(R.string.page_title_settings);
		assertEquals("Google Map", text(R.id.txtSelectedMap));
		assertEquals(View.GONE, page.getView().findViewById(R.id.imgEmptyMap).getVisibility());
		page.getView().findViewById(R.id.llDefaultMap).performClick();
		// The picker is started for a result; the test builds it from that intent and hands its
		// result back by hand.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(ActivityDynamicListPicker.class, pick).setup().get();
		assertEquals("Default Map Viewer", ((TextView) picker.findViewById(R.id.header_title)).getText().toString());
		ListView lv = (ListView) picker.findViewById(R.id.lvOptions);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0, Google, is checked because it is the stored choice; row 1 is Baidu.
		assertTrue(((android.widget.RadioButton) lv.getChildAt(0).findViewById(R.id.rbSelected)).isChecked());
		assertFalse(((android.widget.RadioButton) lv.getChildAt(1).findViewById(R.id.rbSelected)).isChecked());
		assertEquals("Baidu", ((TextView) lv.getChildAt(1).findViewById(R.id.txtOption)).getText().toString());
		// Picking a row finishes the picker with RESULT_OK at once, with no confirmation step.
		shadowOf(lv).performItemClick(1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Only when main receives the result is the choice saved and the label updated.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("Baidu", Setting.getInstance(main).getMap());
		assertEquals("Baidu Map", text(R.id.txtSelectedMap));
	}

	@Test
	public void backFromPickersChangesNothing() throws Exception {
		// With no map stored, the page shows the empty marker and hides the label.
		openPage(R.string.page_title_settings);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.imgEmptyMap).getVisibility());
		assertEquals(View.GONE, page.getView().findViewById(R.id.txtSelectedMap).getVisibility());
		page.getView().findViewById(R.id.llDefaultMap).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// With nothing stored, the picker gets -1 as its position; the fallback 9 would show up
		// only if the extra were absent.
		assertEquals(-1, pick.getIntExtra(PICKER + "EXTRA_SELECTED_POSITION", 9));
		Activity picker = Robolectric.buildActivity(ActivityDynamicListPicker.class, pick).setup().get();
		// Back cancels the picker, and a cancelled result leaves both the stored map and the page
		// as they were.
		picker.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("", Setting.getInstance(main).getMap());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.imgEmptyMap).getVisibility());
		page.getView().findViewById(R.id.llAppLanguage).performClick();
		Intent lang = shadowOf(main).getNextStartedActivityForResult().intent;
		// A cancelled language pick does not recreate main.
		shadowOf(main).receiveResult(lang, Activity.RESULT_CANCELED, null);
		idle();
		assertSame(main, mainController.get());
	}

	@Test
	public void rowsOpenMediaLanguageFaqAndContact() throws Exception {
		openPage(R.string.page_title_settings);
		// These rows start their screens directly, not for a result. FAQ and Contact both go
		// through the web-view screen with a title and a URL.
		page.getView().findViewById(R.id.llMediaLanguage).performClick();
		assertEquals(ActivityPickMediaLanguage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		page.getView().findViewById(R.id.llFaq).performClick();
		Intent faq = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityWebView.class.getName(), faq.getComponent().getClassName());
		assertEquals("FAQ", faq.getStringExtra(ActivityWebView.EXTRA_TITLE));
		assertEquals("http://company.example/us/main/connect/faq/approach-and-theory", faq.getStringExtra(ActivityWebView.EXTRA_URL));
		page.getView().findViewById(R.id.llContact).performClick();
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals("Contact", contact.getStringExtra(ActivityWebView.EXTRA_TITLE));
		assertEquals("http://company.example/us/main/connect", contact.getStringExtra(ActivityWebView.EXTRA_URL));
	}

	@Test
	public void aboutShowsHtmlTextAndOslItsPage() throws Exception {
		openPage(R.string.page_title_settings);
		page.getView().findViewById(R.id.llAbout).performClick();
		Activity about = Robolectric.buildActivity(ActivityAbout.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The about text is HTML turned into spans: no tag characters remain, and its list yields
		// exactly two bullet spans.
		Spanned txt = (Spanned) ((TextView) about.findViewById(R.id.txtAbout)).getText();
		assertTrue(txt.toString().contains("Sign in with your Welranor account."));
		assertFalse(txt.toString().contains("<"));
		assertEquals(2, txt.getSpans(0, txt.length(), BulletSpan.class).length);
		page.getView().findViewById(R.id.llOSL).performClick();
		Activity osl = Robolectric.buildActivity(ActivityOSL.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The ActivityOSL screen shows the app name in its header.
		assertEquals(osl.getString(R.string.app_name), ((TextView) osl.findViewById(R.id.header_title)).getText().toString());
	}

	@Test
	public void newAppLanguageIsSavedAndHomeRestartsInIt() throws Exception {
		openPage(R.string.page_title_settings);
		// Picking Turkish and confirming saves "tr", finishes the picker and sets the change flag
		// in its result.
		Activity picker = openLanguagePicker();
		pickLanguage(picker, "T\u00fcrk\u00e7e", R.id.dialog_button_yes);
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertTrue(result.getBooleanExtra(ActivityPickAppLanguage.EXTRA_ON_CHANGE, false));
		assertEquals("tr", PreferencesUtil.getInstance(main).getAppLanguage());
		// Given that flagged result, main recreates itself. The controller then holds a new
		// activity, the default locale and configuration are Turkish, and the home fragment is
		// back.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		idle();
		assertNotSame(main, mainController.get());
		assertEquals("tr", Locale.getDefault().getLanguage());
		assertEquals("tr", mainController.get().getResources().getConfiguration().locale.getLanguage());
		assertTrue(mainController.get().getSupportFragmentManager().findFragmentByTag("fragment") instanceof FragmentLeftHome);
		// The home page in Turkish: the news tile's title.
		ArrayList<View> news = new ArrayList<View>();
		// Exactly one home tile carries the Turkish title, so the grid was rebuilt from the new
		// resources.
		mainController.get().findViewById(R.id.gvHomeMenu).findViewsWithText(news, "Haberler", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, news.size());
	}

	@Test
	public void sameLanguageOrCancelDoesNotRestart() throws Exception {
		openPage(R.string.page_title_settings);
		Activity picker = openLanguagePicker();
		// Answering no closes the dialog but leaves the picker open and the language unchanged.
		pickLanguage(picker, "T\u00fcrk\u00e7e", R.id.dialog_button_no);
		assertFalse(picker.isFinishing());
		assertEquals("en", PreferencesUtil.getInstance(main).getAppLanguage());
		// Confirming the language already in use finishes with RESULT_OK but without the change
		// flag, so main neither recreates nor replaces the settings fragment.
		pickLanguage(picker, "English", R.id.dialog_button_yes);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertFalse(result.hasExtra(ActivityPickAppLanguage.EXTRA_ON_CHANGE));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		idle();
		assertSame(main, mainController.get());
		assertSame(page, main.getSupportFragmentManager().findFragmentByTag("fragment"));
	}

	@Test
	public void serversAreListedAndPullDownAsksAgain() throws Exception {
		openPage(R.string.page_title_server);
		// The test waits for the single offline server row, then checks the other rows and that
		// the loading dialog has closed.
		waitUntil(() -> find(page.getView(), hasText("offline")) != null);
		assertNotNull(find(page.getView(), hasText("Asia 1")));
		assertNotNull(find(page.getView(), hasText("eu1.welranor.example")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the third server is marked online on the backend, a pull-down reloads the list and
		// no row reads offline any more.
		server.data("servers").getAsJsonArray("servers").get(2).getAsJsonObject().addProperty("online", true);
		pullDown(page.getView().findViewById(R.id.lvServer));
		waitUntil(() -> find(page.getView(), hasText("offline")) == null);
		assertNotNull(find(page.getView(), hasText("Americas 1")));
	}

	@Test
	public void serverListOfflineAndServerDown() throws Exception {
		// With the backend stopped, opening the page toasts server-not-found and still closes the
		// loading dialog.
		server.stop();
		openPage(R.string.page_title_server);
		waitUntil(() -> main.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Offline, a pull-down toasts no-internet instead.
		offline();
		pullDown(page.getView().findViewById(R.id.lvServer));
		waitUntil(() -> main.getString(R.string.error_no_internet).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void repliesAfterThePageWasLeftAreDropped() throws Exception {
		// Both routes block on the latch, so each page's request stays open while the test moves
		// on to Settings.
		CountDownLatch release = new CountDownLatch(1);
		for (String path : new String[] { "apps/list", "servers" })
			server.route(path, r -> {
				release.await();
				return new BackendServer.Reply(500, new byte[0], "text/plain");
			});
		openPage(R.string.page_title_moreapps);
		Dialog appsLoading = ShadowDialog.getLatestDialog();
		clickMenu(R.string.page_title_server);
		Dialog serversLoading = ShadowDialog.getLatestDialog();
		clickMenu(R.string.page_title_settings);
		// Released only after both pages are left, the error replies close the loading dialogs,
		// yet no toast appears because those pages are gone.
		release.countDown();
		waitUntil(() -> !appsLoading.isShowing() && !serversLoading.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supportPageLoadsWithLoadingDialogUntilFinished() throws Exception {
		// Support loads its page in a JavaScript-enabled web view with a loading dialog, which
		// closes only when the web view client reports the page finished.
		openPage(R.string.page_title_support);
		WebView wv = (WebView) page.getView().findViewById(R.id.wvSupport);
		assertEquals("https://mobile.company.example/index.php/contact?mode=webview", shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The finish callback is invoked by hand, and the looper is run so the dismissal it
		// triggers takes effect.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		idle();
		assertFalse(loading.isShowing());
	}

	@Test
	public void moreAppsListsAppsAndOpensInstalledOne() throws Exception {
		openPage(R.string.page_title_moreapps);
		waitUntil(() -> find(page.getView(), hasText("WelraNor Words")) != null);
		// The app manager keeps the two apps from the reply.
		assertEquals(2, AppManager.getInstance().getApps().size());
		// An app not on the device shows Install; the installed one shows Open, and tapping it
		// starts ActivitySplash.
		assertEquals("Install", action("WelraNor Words").getText().toString());
		TextView open = action("MyDynEd");
		assertEquals("Open", open.getText().toString());
		tap(open);
		assertEquals(ActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void installUsesStoreOnlyOutsideChinaWithGoogleReachable() throws Exception {
		// A third app is cloned from the second entry with its own package and a direct APK link,
		// so both install paths can be tried.
		JsonObject reader = server.data("home").getAsJsonArray("apps").get(1).getAsJsonObject().deepCopy();
		reader.addProperty("app_name", "WelraNor Reader");
		reader.addProperty("package_name", "com.welranor.reader");
		reader.addProperty("direct_link", "http://127.0.0.1/apk/reader.apk");
		server.data("home").getAsJsonArray("apps").add(reader);
		openPage(R.string.page_title_moreapps);
		waitUntil(() -> find(page.getView(), hasText("WelraNor Reader")) != null);
		// A store link appears only when Google is reachable and no Chinese code applies. Once the
		// Baidu country code becomes cn, the store-only app has no link and only toasts.
		LocationUtil.setPingGoogleSuccess(true);
		tap(action("WelraNor Words"));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.welranor.words", store.getDataString());
		LocationUtil.setBDCountryCode("cn");
		tap(action("WelraNor Words"));
		assertEquals("No application link found.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		LocationUtil.setBDCountryCode("");
		// With a global CN code, the direct-link app offers its APK in a dialog, and yes opens it.
		LocationUtil.setCountryCode("CN");
		tap(action("WelraNor Reader"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://127.0.0.1/apk/reader.apk", shadowOf(main).getNextStartedActivity().getDataString());
		// With no code but Google unreachable, a new dialog offers the direct link again, and no
		// starts nothing.
		LocationUtil.setCountryCode("");
		LocationUtil.setPingGoogleSuccess(false);
		tap(action("WelraNor Reader"));
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void moreAppsOfflineAndServerDown() throws Exception {
		// With the backend down the page toasts, and the manager's app list stays empty.
		server.stop();
		openPage(R.string.page_title_moreapps);
		waitUntil(() -> main.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppManager.getInstance().getApps().isEmpty());
		offline();
		pullDown(page.getView().findViewById(R.id.lvAppsMore));
		// Offline, the no-internet message comes in a dialog, so the test waits until the dialog's
		// message view exists.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertEquals(main.getString(R.string.error_no_internet), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void launcherShowsInstalledAppsAndLaunchesOnTap() throws Exception {
		// A package is registered with the package manager so the launcher counts that app as
		// installed.
		PackageInfo words = new PackageInfo();
		words.packageName = "com.welranor.words";
		words.applicationInfo = new ApplicationInfo();
		words.applicationInfo.packageName = words.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(words);
		Activity launcher = openLauncher();
		View grid = launcher.findViewById(R.id.gvAppList);
		// The launcher's own-app row starts ActivitySplash.
		assertNotNull(find(grid, hasText("MyDynEd")));
		tap(find(grid, hasText("MyDynEd")));
		assertEquals(ActivitySplash.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// Once the package is removed, the next tap on that app opens its store link instead of
		// launching it.
		shadowOf(launcher.getPackageManager()).removePackage("com.welranor.words");
		tap(find(grid, hasText("WelraNor Words")));
		assertEquals("market://details?id=com.welranor.words", shadowOf(launcher).getNextStartedActivity().getDataString());
		// No app on the device opens the market link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(find(grid, hasText("WelraNor Words")));
		assertEquals("No application link found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherShowsEmptyTextWhenNoneInstalled() throws Exception {
		// With the first home app removed from the reply, the launcher shows its empty-list text.
		server.data("home").getAsJsonArray("apps").remove(0);
		Activity launcher = openLauncher();
		assertNotNull(find(launcher.findViewById(R.id.gvAppList), hasText(launcher.getString(R.string.label_empty_list_installed_app))));
	}

	/** Taps the launch tile of the home grid and starts the screen it asks for. */
	private Activity openLauncher() throws Exception {
		openMain();
		tap(find(page.getView(), hasText(main.getString(R.string.home_menu_launch_welranor))));
		// The tile's screen starts asynchronously, so the test waits until an intent is queued
		// before taking it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLaunchWelranor.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityLaunchWelranor.class, i).setup().get();
	}

	private void openMain() {
		PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(true);
		mainController = Robolectric.buildActivity(ActivityMain.class).setup();
		main = mainController.get();
		// setup() runs create through resume, and idle then lets posted work add the page before
		// it is looked up by tag.
		idle();
		page = main.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** Clicks the side menu item of that title, as the user does, and returns the page shown. */
	private void openPage(int aTitle) {
		openMain();
		clickMenu(aTitle);
	}

	/**
	 * Finds the menu item by title in the reside menu's view tree and clicks it; idle lets the
	 * fragment swap finish so the new page can be found by tag.
	 */
	private void clickMenu(int aTitle) {
		String title = main.getString(aTitle);
		find(main.getResideMenu().getMenuView(), v -> v instanceof ResideMenuItem && ((ResideMenuItem) v).getTitle().equals(title)).performClick();
		idle();
		page = main.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** Opens the app language picker from Settings; the current language is the one marked. */
	private Activity openLanguagePicker() {
		page.getView().findViewById(R.id.llAppLanguage).performClick();
		Intent i = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(ActivityPickAppLanguage.class, i).setup().get();
		// English, the stored language, carries the toggle image, and the Chinese row does not.
		assertEquals(View.VISIBLE, languageRow(picker, "English").findViewById(R.id.imgToggle).getVisibility());
		assertEquals(View.GONE, languageRow(picker, "\u4e2d\u6587").findViewById(R.id.imgToggle).getVisibility());
		return picker;
	}

	/** Taps the language row of that title and answers the confirmation with that button. */
	private static void pickLanguage(Activity aPicker, String aTitle, int aButton) {
		// Every row tap raises a confirmation dialog with a custom message view, and either button
		// closes it.
		languageRow(aPicker, aTitle).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(aPicker.getString(R.string.label_confirm_change_language), ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(aButton).performClick();
		assertFalse(ask.isShowing());
	}

	private static View languageRow(Activity aPicker, String aTitle) {
		// Climbs two levels from the matching title to reach the row view that is clicked.
		return (View) find(aPicker.getWindow().getDecorView(), hasText(aTitle)).getParent().getParent();
	}

	private TextView action(String aAppName) {
		// The open-or-install label is found under the same parent as the app's name.
		return (TextView) ((View) find(page.getView(), hasText(aAppName)).getParent()).findViewById(R.id.txtOpenOrInstall);
	}

	private String text(int aId) {
		return ((TextView) page.getView().findViewById(aId)).getText().toString();
	}

	/** Clicks the view or its nearest clickable parent and lets the press animation end. */
	private static void tap(View aView) {
		// Climbs parents until one has a click listener; the loop relies on some ancestor having
		// one.
		while (!aView.hasOnClickListeners())
			aView = (View) aView.getParent();
		aView.performClick();
		idle();
	}

	/** Drags the list down from its top and lets go, as a user pulling to refresh. */
	private static void pullDown(View aList) {
		// All events share down time t, and event times follow y. That gives 85 moves from y=60 to
		// 900 at t+60 to t+900, then the up at t+1000.
		long t = SystemClock.uptimeMillis();
		aList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 900; y += 10)
			aList.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		aList.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	private static void offline() {
		// With no active network, the app's connectivity check sees no connection.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static void idle() {
		// Advances the main looper by 500 ms, so posted and delayed work such as press effects and
		// dialog dismissals has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static Predicate<View> hasText(String aText) {
		// Matches only TextViews whose whole text equals the given string exactly.
		return v -> v instanceof TextView && aText.equals(((TextView) v).getText().toString());
	}

	/**
	 * Depth-first pre-order search: the root is tested first, then each child's subtree in order,
	 * so the first match in layout order wins, and the result is null when nothing matches.
	 */
	static View find(View aRoot, Predicate<View> aTest) {
		if (aTest.test(aRoot))
			return aRoot;
		if (aRoot instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
				View v = find(((ViewGroup) aRoot).getChildAt(i), aTest);
				if (v != null)
					return v;
			}
		return null;
	}
}
