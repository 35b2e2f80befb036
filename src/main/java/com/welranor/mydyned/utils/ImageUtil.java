/*
 * Helpers with no state. ConvertToFile writes a JPEG into the app's cache directory, and
 * getDrawableResourceId resolves a drawable from its resource name at run time.
 */
package com.welranor.mydyned.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: saving a bitmap as a JPEG file and looking up drawables by name.
 */
public class ImageUtil {

	/**
	 * Writes the bitmap as a JPEG of the given quality (0-100) to fileName in the app's cache
	 * folder. Returns null for a null bitmap or when the file can't be written.
	 */
	public static File ConvertToFile(Context aContext, Bitmap aBitmap, int aQuality, String aFileName) {
		if (aBitmap == null)
			return null;
		// An existing file with the same name is overwritten, so callers that reuse a name share
		// one file.
		File file = new File(aContext.getCacheDir(), aFileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// For JPEG, a higher quality keeps more detail and a lower one gives a smaller file.
			aBitmap.compress(Bitmap.CompressFormat.JPEG, aQuality, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The id of the app's drawable with this name, or 0 when there is none. */
	public static int getDrawableResourceId(Context aContext, String aName) {
		// Looks the name up in this package. For example, "ic_launcher" resolves to
		// R.drawable.ic_launcher, and an unknown name gives 0.
		return aContext.getResources().getIdentifier(aName, "drawable", aContext.getPackageName());
	}
}
