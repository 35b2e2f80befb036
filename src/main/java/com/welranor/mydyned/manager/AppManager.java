/*
 * Keeps one in-memory app list for the process, set from a parsed reply and read back by screens.
 * Static helpers ask the PackageManager which packages are installed. getInstalledAppList walks
 * the stored list, so setApps must have been called for it to find anything.
 */
package com.welranor.mydyned.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welranor.mydyned.model.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created process-wide holder for the app list, like BannerManager.
 */
public class AppManager {
	private static AppManager instance = null;
	private List<App> apps;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			// Created on the first call and then reused for the life of the process.
			instance = new AppManager();
		}
		return instance;
	}

	public void setApps(List<App> list) {
		apps = list;
	}

	/**
	 * Never returns null: an unset or null list becomes an empty list, stored for later calls.
	 */
	public List<App> getApps() {
		if (apps == null) {
			apps = new ArrayList<App>();
		}
		return apps;
	}

	/** True when the package is installed on this device. */
	public static boolean isExist(Context aContext, String aPackageName) {
		try {
			// Flag 0 asks for no extra package info; only whether the lookup throws matters.
			aContext.getPackageManager().getPackageInfo(aPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean check(Context aContext, String aPackageName) {
		return isExist(aContext, aPackageName);
	}

	/** The apps of the list that are installed on this device, each with its package's icon. */
	public static List<App> getInstalledAppList(Context aContext) {
		List<App> installed = new ArrayList<App>();
		PackageManager pm = aContext.getPackageManager();
		for (App app : getInstance().getApps()) {
			try {
				// Sets the icon on the stored App object itself, so entries of the shared list
				// carry icons after this call. Apps whose lookup throws are left out of the
				// result.
				app.setDrawableIcon(pm.getApplicationInfo(app.getPackageName(), 0).loadIcon(pm));
				installed.add(app);
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return installed;
	}
}
