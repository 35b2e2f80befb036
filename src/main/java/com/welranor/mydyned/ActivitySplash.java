/*
 * Splash screen that opens ActivityMain only after two things finish: a three-second timer and a
 * chain of two requests, banners first and then apps. onCreate applies the saved language to
 * Locale and to the resources, starts the timer, then loads banners. The timer task and the apps
 * callback share mIsReady, mAppEntered and mBackPressed under mLock, and whichever finishes second
 * calls goToHome. For example, if apps arrive after one second they set mIsReady and the timer
 * opens home at three seconds; if they arrive after five seconds, the apps callback opens home
 * itself.
 */
package com.welranor.mydyned;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.manager.BannerManager;
import com.welranor.mydyned.model.App;
import com.welranor.mydyned.model.Banner;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends FragmentActivity {
	/**
	 * Set by goToHome, and checked by both paths so that home is not launched a second time.
	 */
	private boolean mAppEntered;
	private boolean mBackPressed;
	private boolean mIsReady;

	private Object mLock = new Object();
	private Timer mTimer;
	private TimerTask mTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mAppEntered = false;
		mBackPressed = false;
		mIsReady = false;

		// Set Language
		Locale locale = new Locale(PreferencesUtil.getInstance(this).getAppLanguage());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Updates this activity's resources so the strings loaded afterwards follow the chosen
		// language.
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		setTimer();
		loadBannerList();
	}

	private void loadAppsList() {
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				if (aResponse.Status() == 200 && AppUtils.IsNetworkConnected(ActivitySplash.this)) {
					try {
						String content = new String(aResponse.Content());

						JSONArray jsonArr = (new JSONObject(content)).getJSONArray("data");
						AppManager.getInstance().setApps(App.ParseAppList(jsonArr.toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// mIsReady works as a handshake. Whichever of the timer or this callback
					// finishes first sets it, and the second opens home; the lock makes the test and
					// the set one step. mAppEntered stops a second launch. A reply that can't be
					// parsed still counts as finished.
					synchronized (mLock) {
						if (mIsReady && !mAppEntered) {
							// Do not go to home if back pressed
							if (!mBackPressed) {
								goToHome();
							}
						} else {
							mIsReady = true;
						}
					}
				} else {
					if (!AppUtils.IsNetworkConnected(ActivitySplash.this)) {
						ActivityUtils.showToastShort(ActivitySplash.this,
								getResources().getString(R.string.error_no_internet));
					} else {
						ActivityUtils.showToastShort(ActivitySplash.this,
								getResources().getString(R.string.error_server_not_found));
					}

					// A failed request still takes part in the handshake, so home opens after the
					// toast instead of the splash waiting forever.
					synchronized (mLock) {
						if (mIsReady && !mAppEntered) {
							// Do not go to home if back pressed
							if (!mBackPressed) {
								goToHome();
							}
						} else {
							mIsReady = true;
						}
					}
				}

			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
			}
		});
		mTask.getAppsList();

	}

	private void loadBannerList() {
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				try {
					String content = new String(aResponse.Content());
					BannerManager.getInstance().setBanners(Banner.ParseBannerList(content));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally, so the apps request starts whether or not the banner reply
					// parsed.
					loadAppsList();
				}
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
			}
		});
		mTask.getBannerList();
	}

	private void goToHome() {
		mAppEntered = true;
		Intent i = new Intent(this, ActivityMain.class);
		startActivity(i);
		finish();
	}

	private void setTimer() {
		if (mTimer != null)
			mTimer.cancel();
		if (mTimerTask != null)
			mTimerTask.cancel();

		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (mLock) {
					if (mIsReady && !mAppEntered) {
						// Do not go to home if back pressed
						if (!mBackPressed) {
							cancel();
							// The TimerTask runs on the Timer's own thread, so the switch to home
							// is posted to the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									goToHome();
								}
							});
						}
					} else {
						// Flag for API ready or not
						mIsReady = true;
					}
				}
			}
		};
		// Single delay of 3000 ms; the task is scheduled to run once.
		mTimer.schedule(mTimerTask, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the Timer's thread, which would otherwise outlive the splash.
		mTimer.cancel();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Read by the handshake code, so whichever path finishes later skips opening home.
		mBackPressed = true;
		finish();
	}
}
