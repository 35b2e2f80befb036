/*
 * Keeps one shared DisplayImageOptions per kind of image in static fields. Until init runs, every
 * field is null, so init must run before any caller passes one to displayImage. displayImage
 * forwards to the ImageLoader singleton.
 */
package com.welranor.mydyned.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welranor.mydyned.R;

/**
 * Display options per kind of image, and one call that shows an image through the
 * Universal Image Loader set up by ApplicationWelraNor.
 */
public class JImageLoader {
	public static DisplayImageOptions KDefaultOptions;
	public static DisplayImageOptions KAvatarOptions;
	public static DisplayImageOptions KNewsOptions;
	public static DisplayImageOptions KNewsHeaderOptions;
	public static DisplayImageOptions KBannerOptions;
	public static DisplayImageOptions KLaunchAppOptions;
	public static DisplayImageOptions KMoreAppOptions;

	/** Builds the options; the loader itself is already initialised by the application. */
	public static void init(Context aContext) {
		// Kinds built with 0 show nothing for an empty or failed URI. Avatar and app images fall
		// back to the launcher icon instead.
		KDefaultOptions = build(0);
		KAvatarOptions = build(R.drawable.ic_launcher);
		KNewsOptions = build(0);
		KNewsHeaderOptions = build(0);
		KBannerOptions = build(0);
		KLaunchAppOptions = build(R.drawable.ic_launcher);
		KMoreAppOptions = build(R.drawable.ic_launcher);
	}

	private static DisplayImageOptions build(int aFallbackRes) {
		// Every kind caches in memory and on disk and decodes with scale type EXACTLY, so the
		// options differ only in their fallback image.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(aFallbackRes)
				.showImageOnFail(aFallbackRes).build();
	}

	public static void displayImage(String aUri, ImageView aImageView, DisplayImageOptions aOptions) {
		// Loading is asynchronous: this returns at once, and the ImageView receives the image when
		// it arrives.
		ImageLoader.getInstance().displayImage(aUri, aImageView, aOptions);
	}
}
