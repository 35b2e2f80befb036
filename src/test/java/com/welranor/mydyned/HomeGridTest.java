package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonArray;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.welranor.backend.BackendServer;
import com.welranor.mydyned.component.JSmartViewPager;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.manager.BannerManager;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page: banners, every grid tile opening its screen, share app, the Play services prompt. */
public class HomeGridTest extends HomeBaseTest {
	/**
	 * Depth-first, so the tiles come out in the grid's child order, which the index checks in the
	 * tests rely on.
	 */
	private static void titles(View aView, List<TextView> aOut) {
		if (aView.getId() == R.id.txtMenuTitle)
			aOut.add((TextView) aView);
		else if (aView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
				titles(((ViewGroup) aView).getChildAt(i), aOut);
	}

	private static List<TextView> tiles(ActivityMain aMain) {
		List<TextView> out = new ArrayList<TextView>();
		titles(aMain.findViewById(R.id.gvHomeMenu), out);
		return out;
	}

	/** Taps the tile of that title: the cell holding the title. */
	private static void tap(ActivityMain aMain, int aTitle) {
		// Titles are compared ignoring case because some tiles show their label upper-cased.
		for (TextView t : tiles(aMain))
			if (t.getText().toString().equalsIgnoreCase(aMain.getString(aTitle))) {
				View v = t;
				// The title view has no listener; climbing the parents reaches the grid cell that
				// holds the click handler.
				while (!v.hasOnClickListeners())
					v = (View) v.getParent();
				v.performClick();
				return;
			}
		fail("no tile " + aMain.getString(aTitle));
	}

	private Intent opened(final ActivityMain aMain, int aTitle) throws Exception {
		tap(aMain, aTitle);
		// Tiles that fetch first start their screen only after the reply arrives; peek leaves the
		// intent in place for the get below.
		waitUntil(() -> shadowOf(aMain).peekNextStartedActivity() != null);
		return shadowOf(aMain).getNextStartedActivity();
	}

	/** The tile opens the screen with the server's list (all of it, in order) under the screen's extra. */
	private void opensList(ActivityMain aMain, int aTile, Class<?> aScreen, String aExtra, JsonArray aSeed, String aFirstTitle) throws Exception {
		Intent i = opened(aMain, aTile);
		assertEquals(aScreen.getName(), i.getComponent().getClassName());
		// Each screen receives the server's list whole, so the size must match the seed array.
		List<?> list = (List<?>) i.getSerializableExtra(aExtra);
		assertEquals(aSeed.size(), list.size());
		// The item types differ per screen, so getTitle is called by reflection to read the first
		// item, which also checks the order.
		assertEquals(aFirstTitle, list.get(0).getClass().getMethod("getTitle").invoke(list.get(0)));
	}

	@Test
	public void tilesOpenTheirScreensWithTheServersLists() throws Exception {
		ActivityMain main = start();
		// A member sees ten tiles; positions 4 and 5 show that the launch tile keeps its text
		// while the news tile is upper-cased.
		assertEquals(10, tiles(main).size());
		assertEquals(main.getString(R.string.home_menu_launch_welranor), tiles(main).get(4).getText().toString());
		assertEquals(main.getString(R.string.home_menu_news).toUpperCase(), tiles(main).get(5).getText().toString());

		opensList(main, R.string.home_menu_assessment, ActivityAssessment.class, ActivityAssessment.EXTRA_ASSESSMENTS,
				server.data("learning").getAsJsonArray("assessments"), "Placement test");
		opensList(main, R.string.home_menu_event, ActivityEvents.class, ActivityEvents.EXTRA_EVENTS, server.data("news").getAsJsonArray("events"), "Open day");
		opensList(main, R.string.home_menu_social_media, ActivitySocialMedia.class, ActivitySocialMedia.EXTRA_SOCIAL_MEDIA_LIST,
				server.data("social").getAsJsonArray("groups"), "Facebook");
		opensList(main, R.string.home_menu_news, ActivityNews.class, ActivityNews.EXTRA_NEWS, server.data("news").getAsJsonArray("news"), "New campus opens");
		Intent i = opened(main, R.string.home_menu_records);
		assertEquals(ActivityMyRecords.class.getName(), i.getComponent().getClassName());

		// Certificates: the raw reply for the user's app key; type 1 opens the plain screen.
		i = opened(main, R.string.home_menu_certificate);
		assertEquals(ActivityCertificates.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra(ActivityCertificates.EXTRA_CERT_LIST).contains("\"type\":1"));

		// Launch: the cached app list opens at once; an empty cache is fetched first.
		AppManager.getInstance().setApps(null);
		i = opened(main, R.string.home_menu_launch_welranor);
		assertEquals(ActivityLaunchWelranor.class.getName(), i.getComponent().getClassName());
		assertEquals(server.data("home").getAsJsonArray("apps").size(), AppManager.getInstance().getApps().size());
		server.stop();
		assertEquals(ActivityLaunchWelranor.class.getName(), opened(main, R.string.home_menu_launch_welranor).getComponent().getClassName());
	}

	@Test
	public void staffGetsAnalyticsTileAndPlusCertificates() throws Exception {
		// The staff sign-in overwrites the member state set by homeState; the "teacher" role key
		// adds the analytics tile as the eleventh.
		signIn("staff@welranor.com", "teacher");
		ActivityMain main = start();
		assertEquals(11, tiles(main).size());
		assertEquals(main.getString(R.string.home_menu_analytics).toUpperCase(), tiles(main).get(10).getText().toString());
		Intent i = opened(main, R.string.home_menu_analytics);
		assertEquals(ActivityWebView.class.getName(), i.getComponent().getClassName());
		assertEquals(main.getString(R.string.home_menu_analytics), i.getStringExtra(ActivityWebView.EXTRA_TITLE));
		assertEquals("http://analytics.example/stats", i.getStringExtra(ActivityWebView.EXTRA_URL));
		assertEquals(ActivityCertificatesPlus.class.getName(), opened(main, R.string.home_menu_certificate).getComponent().getClassName());
	}

	@Test
	public void certificateRefusalShowsServersError() throws Exception {
		// A key the server does not know gets the certificate request refused; the server's
		// message is shown in the app's dialog and no screen opens.
		PreferencesUtil.getInstance(app).setAppKey("stale-key");
		final ActivityMain main = start();
		tap(main, R.string.home_menu_certificate);
		waitUntil(() -> dialogMessage() != null);
		assertEquals("Please sign in to see your certificates.", dialogMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void networkTilesOfflineOrServerErrorOpenNothing() throws Exception {
		final ActivityMain main = start();
		for (String path : new String[] { "assessment/list", "events/list", "social_media/list", "news/list", "certificate/account" })
			server.route(path, r -> new BackendServer.Reply(500, new byte[0], "text/plain"));
		for (int title : new int[] { R.string.home_menu_assessment, R.string.home_menu_event, R.string.home_menu_social_media,
				R.string.home_menu_news, R.string.home_menu_certificate }) {
			// Reset so the wait below sees this tile's toast and not the previous tile's.
			ShadowToast.reset();
			tap(main, title);
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(main.getString(R.string.error_server_not_found), ShadowToast.getTextOfLatestToast());
		}
		offline();
		// Offline, these tiles show the no-internet dialog instead of a toast; resetting the
		// dialogs first keeps dialogMessage null until that dialog appears.
		for (int title : new int[] { R.string.home_menu_news, R.string.home_menu_records }) {
			ShadowDialog.reset();
			tap(main, title);
			waitUntil(() -> dialogMessage() != null);
			assertEquals(main.getString(R.string.error_no_internet), dialogMessage());
		}
		// None of the failures above started a screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bannerPagerFillsWidthAdvancesAndOpensLink() throws Exception {
		ActivityMain main = start();
		JSmartViewPager pager = (JSmartViewPager) main.findViewById(R.id.banner);
		int w = AppUtils.GetScreenWidth(main);
		assertEquals(w, pager.getLayoutParams().width);
		// The height is two thirds of the width: a 480 px screen gives 480 * 2 / 3 = 320 px, with
		// integer division.
		assertEquals(w * 2 / 3, pager.getLayoutParams().height);
		// The two banners come from the seed home data that BackendTest puts in place.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_banner).getVisibility());
		// The first banner's image opens its link.
		View page = null;
		// The pager also keeps pages that are off screen as children; the one at left 0 is the
		// page on show.
		for (int k = 0; k < pager.getChildCount(); k++)
			if (pager.getChildAt(k).getLeft() == 0)
				page = pager.getChildAt(k);
		page.findViewById(R.id.imgBanner).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1:8080/welcome", i.getDataString());
		// Every five seconds the next banner, wrapping round; a touch pauses it.
		idle(5000);
		assertEquals(1, pager.getCurrentItem());
		idle(5000);
		assertEquals(0, pager.getCurrentItem());
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
		// After this touch-down, even six seconds of looper time leave the pager where it is.
		pager.onTouchEvent(down);
		idle(6000);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void noBannersOfflineHidesBannerFrame() {
		// With no banners cached and no network, the banners cannot be fetched, so the frame is
		// hidden while the grid keeps all its tiles.
		BannerManager.getInstance().setBanners(null);
		offline();
		ActivityMain main = start();
		assertEquals(View.GONE, main.findViewById(R.id.fl_banner).getVisibility());
		assertEquals(10, tiles(main).size());
	}

	@Test
	public void noBannersOnServerFetchesOnceAndStays() throws Exception {
		BannerManager.getInstance().setBanners(null);
		final AtomicInteger fetches = new AtomicInteger();
		// The route counts the requests and answers success with an empty list.
		server.route("banner/list", r -> {
			fetches.incrementAndGet();
			return BackendServer.Reply.json(BackendServer.ok(new JsonArray()));
		});
		ActivityMain main = start();
		// The loading dialog of the fetch closing marks its reply as handled.
		waitUntil(() -> fetches.get() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		idle(1000);
		assertEquals(1, fetches.get());
		// An empty reply neither fetches again nor restarts the activity, whereas a non-empty
		// reply does restart it.
		assertSame(main, ctl.get());
		assertFalse(main.isDestroyed());
		assertEquals(View.GONE, main.findViewById(R.id.fl_banner).getVisibility());
		assertEquals(10, tiles(main).size());
	}

	private void pick(int aPos) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// Clicks a row, by position, of the list in the latest app dialog.
		shadowOf(list).performItemClick(aPos);
	}

	@Test
	public void shareAppViaOtherAndWeChatWithTheStoreLink() throws Exception {
		// With a succeeded ping and no China country code, the share uses the market link.
		LocationUtil.setPingGoogleSuccess(true);
		ActivityMain main = start();
		// The store link arrives with the home data; sharing before that would send an empty link.
		waitUntil(() -> !PreferencesUtil.getInstance(app).getLinkStore().isEmpty());
		String desc = PreferencesUtil.getInstance(app).getAppDesc();
		tap(main, R.string.home_menu_share);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		assertEquals("Wechat", list.getAdapter().getItem(0));
		// Row 1 is the generic option: it starts a chooser wrapping a send intent whose text is
		// the description, " - " and the link.
		pick(1);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(desc + " - market://details?id=com.welranor.mydyned", send.getStringExtra(Intent.EXTRA_TEXT));

		for (int scene = 0; scene < 2; scene++) {
			tap(main, R.string.home_menu_share);
			// Row 0 opens WeChat's own list, where row 0 picks the timeline scene and row 1 the
			// session scene.
			pick(0);
			pick(scene);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
			assertEquals(scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
			assertEquals("market://details?id=com.welranor.mydyned", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals(desc, req.message.title);
			assertEquals(desc, req.message.description);
			assertTrue(req.message.thumbData.length > 0);
		}
		// One request per scene; the chooser share earlier sent none through WeChat.
		assertEquals(2, WXAPIFactory.getSentRequests().size());
	}

	/** The China store link: a "cn" code from either fix, or a failed ping. */
	@Test
	public void shareUsesChinaLinkInChinaOrWithoutPing() throws Exception {
		final ActivityMain main = start();
		// Waiting for the startup ping keeps it from overwriting the values set below.
		waitUntil(() -> LocationUtil.isPingGoogleSucceded());
		String china = "http://127.0.0.1:8080/apk/mydyned.apk";
		String[][] cases = { { "CN", "" }, { "", "cn" }, { "", "" } };
		for (String[] c : cases) {
			LocationUtil.setCountryCode(c[0]);
			LocationUtil.setBDCountryCode(c[1]);
			// In the first two cases the ping succeeds (2 + 0 and 0 + 2 are above 0), so only a
			// "cn" code, in either case, can pick the China link. In the last case 0 + 0 makes the
			// ping fail, and that alone picks it.
			LocationUtil.setPingGoogleSuccess(c[0].length() + c[1].length() > 0);
			tap(main, R.string.home_menu_share);
			pick(0);
			pick(1);
			assertEquals(china, ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.getLastRequest()).message.mediaObject).webpageUrl);
		}
	}

	@Test
	public void playServicesPromptOpensPlayStorePage() throws Exception {
		// The Baidu location says CN but the country code is "id" and Google is the default map;
		// with Play services missing, the school tile prompts to install them.
		LocationUtil.setMyLocation(new BDLocation(39.9, 116.4, "CN"));
		LocationUtil.setCountryCode("id");
		Setting.getInstance(app).setDefaultMap("Google");
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		final ActivityMain main = start();
		tap(main, R.string.home_menu_school);
		// The loading dialog is an AlertDialog too: wait for the prompt itself.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details?id=com.google.android.gms", i.getDataString());
		// The page is opened in the Play Store app.
		assertEquals("com.android.vending", i.getPackage());
	}
}
