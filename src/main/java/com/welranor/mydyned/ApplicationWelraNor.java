/*
 * Initializes process-wide services once when the application starts. It stores the application
 * context for static access, initializes the Baidu map SDK, configures Universal Image Loader and
 * JImageLoader, and applies the language saved in preferences to the app resources. Because this
 * runs before any activity, adapters can display images straight away.
 */
package com.welranor.mydyned;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.welranor.mydyned.utils.JImageLoader;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

public class ApplicationWelraNor extends Application {
	private static Context sAppContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so that getAppContext returns a usable value to code run during the rest of
		// startup; before onCreate runs it returns null.
		sAppContext = getApplicationContext();

		SDKInitializer.initialize(this);
		
		initImageLoader(getApplicationContext());
		JImageLoader.init(getApplicationContext());
		
		//Change app language
		Locale locale = new Locale(PreferencesUtil.getInstance(this).getAppLanguage()); 
		// The stored language string is used as the language code. Setting it as the default and
		// updating the resource configuration makes later resource lookups use that language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static void initImageLoader(Context context) {
		int memoryCacheSize;
		// Below API level 5 the memory class is not queried, and a fixed 1 MiB cache is used
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
			int memClass = am.getMemoryClass();
			// The cache is a tenth of the per-app heap limit in megabytes, using integer division:
			// a memory class of 64 gives 6 MiB, and 96 gives 9 MiB.
			memoryCacheSize = (memClass / 10) * 1024 * 1024;
		} else {
			memoryCacheSize = 1 * 1024 * 1024;
		}

		// The lowered thread priority keeps image decoding behind UI work, MD5 names turn URLs
		// into disk cache file names, and FIFO loads images in request order.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(memoryCacheSize)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
	}
}
