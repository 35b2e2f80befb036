package com.welranor.mydyned;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.welranor.backend.BackendServer;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.manager.BannerManager;
import com.welranor.mydyned.model.Banner;
import com.welranor.mydyned.utils.LocationUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: a fresh backend stand-in on a free loopback port, with the app's server
 * setting pointed at it, process-wide state reset, and a wait that lets background requests finish on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the server pick any free port; getUrl then carries the port actually bound.
		server = BackendServer.start(0);
		System.setProperty("mydyned.server_url", server.getUrl());
		// The banners as the splash leaves them: with none, the home page fetches them and restarts once they come back.
		BannerManager.getInstance().setBanners(Banner.ParseBannerList(BackendServer.ok(server.data("home").get("banners")).toString()));
		// An empty app cache makes the launch tile fetch the app list before opening.
		AppManager.getInstance().setApps(null);
		// Process-wide state of the app and the stand-ins outlives a test.
		LocationUtil.setMyLocation((Location) null);
		LocationUtil.setMyLocation((BDLocation) null);
		LocationUtil.setCountryCode("");
		LocationUtil.setBDCountryCode("");
		// The ping starts out failed, so tests that need a succeeded ping must set it or wait for
		// it.
		LocationUtil.setPingGoogleSuccess(false);
		LocationClient.setTestLocation(null);
		BaiduMapNavigation.reset();
		// Play services default to available and GCM registration to succeeding; single tests
		// switch them.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		GoogleCloudMessaging.setRegisterFails(false);
		WXAPIFactory.reset();
	}

	@After
	public void stopBackend() {
		server.stop();
		// Clearing the property keeps a later test from pointing at this stopped server.
		System.clearProperty("mydyned.server_url");
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> aCondition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any idling, so a condition that already holds returns at
		// once.
		while (!aCondition.call()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			// Runs callbacks posted to the main thread, including replies from background threads;
			// the short sleep gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
