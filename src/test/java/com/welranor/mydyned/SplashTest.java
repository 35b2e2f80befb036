/*
 * Runs application start-up and the splash screen against the backend test server. The cases cover
 * the saved language, loading banners and apps, a stopped server, an unreadable app list, no
 * network, and leaving early. Each splash test waits until the activity is finishing, then reads
 * the next started activity. BannerManager and AppManager are singletons that outlive the
 * activity, so tests clear or inspect them directly.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welranor.backend.BackendServer;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.manager.BannerManager;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends BackendTest {

	@Test
	public void processStartSetsUpLoaderAndSavedLanguage() {
		ApplicationWelraNor app = (ApplicationWelraNor) RuntimeEnvironment.getApplication();
		// Application creation under Robolectric has already initialised the image loader before
		// the test runs.
		assertTrue(ImageLoader.getInstance().isInited());
		PreferencesUtil.getInstance(app).setAppLanguage("tr");
		// The language is saved before onCreate runs again, so this second start-up must apply it
		// to the default locale and the resources.
		app.onCreate();
		assertEquals("tr", Locale.getDefault().getLanguage());
		assertEquals("tr", app.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void splashLoadsBannersAndAppsThenOpensHome() throws Exception {
		// Clears the banners first, so the two checked below can only come from this splash load.
		BannerManager.getInstance().setBanners(null);
		final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		waitUntil(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertEquals(2, BannerManager.getInstance().getBanners().size());
		assertEquals("Welcome", BannerManager.getInstance().getBanners().get(0).getTitle());
		assertEquals("com.welranor.words", AppManager.getInstance().getApps().get(1).getPackageName());
	}

	@Test
	public void serverDownShowsServerErrorAndStillOpensHome() throws Exception {
		// With the server stopped, the splash shows the server error toast, leaves the app list
		// empty, and still starts the next screen.
		server.stop();
		final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		waitUntil(() -> splash.isFinishing());
		assertEquals(splash.getString(R.string.error_server_not_found), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(AppManager.getInstance().getApps().isEmpty());
	}

	@Test
	public void unreadableAppListStillOpensHome() throws Exception {
		// Answers with status 200 but a plain-text body, so parsing the app list fails while the
		// request itself succeeds.
		server.route("apps/list", r -> new BackendServer.Reply(200, "not json".getBytes(), "text/plain"));
		final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		waitUntil(() -> splash.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineShowsNoInternetAndStillOpensHome() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, which leads to the no-internet toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		waitUntil(() -> splash.isFinishing());
		assertEquals(splash.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backOnSplashNeverOpensHome() throws Exception {
		ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
		final ActivitySplash splash = controller.get();
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		// Sleeps 3.5 s so that any delayed hand-off to the home screen would have come due, then
		// waits for the apps to load and drains the looper.
		Thread.sleep(3500);
		waitUntil(() -> !AppManager.getInstance().getApps().isEmpty());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Leaving the splash with back must cancel the hand-off, so no activity is started.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
