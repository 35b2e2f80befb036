/*
 * Binds no location service: every started instance replays one shared static location, so a test
 * must call setTestLocation before start() or no listener is ever called.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. There is no Baidu location service here:
 * start() reports the location set beforehand with setTestLocation to every registered listener,
 * on the main thread, and again every scan span (1000 ms or more) until stop(). With no test
 * location set it reports nothing.
 */
public class LocationClient {
	private static BDLocation sTestLocation;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			BDLocation loc = sTestLocation;
			if (!mStarted || loc == null) return;
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(loc);
			}
			if (mStarted && mOption.getScanSpan() >= 1000) mHandler.postDelayed(this, mOption.getScanSpan());
		}
	};

	public LocationClient(Context aContext) {
		// The context is not needed: no service is bound.
	}

	public void registerLocationListener(BDLocationListener aListener) {
		mListeners.add(aListener);
	}

	public void setLocOption(LocationClientOption aOption) {
		mOption = aOption;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		if (mStarted) return;
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Test hook: the location every started client reports; null makes them report nothing. */
	public static void setTestLocation(BDLocation aLocation) {
		sTestLocation = aLocation;
	}

	public static BDLocation getTestLocation() {
		return sTestLocation;
	}
}
