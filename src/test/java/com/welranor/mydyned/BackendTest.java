package com.welranor.mydyned;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welranor.backend.BackendServer;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.manager.BannerManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: a fresh backend stand-in on a free loopback port, with the app's server
 * setting pointed at it, and a wait that lets background requests finish on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("mydyned.server_url", server.getUrl());
		BannerManager.getInstance().setBanners(null);
		AppManager.getInstance().setApps(null);
	}

	@After
	public void stopBackend() {
		server.stop();
		System.clearProperty("mydyned.server_url");
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> aCondition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!aCondition.call()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
