/*
 * One helper per fragment. The start methods launch an external app through the fragment. The
 * fragment's onActivityResult then passes its arguments to getBitmapResult, which reads either the
 * camera's bitmap extra or a content URI. The activity is used only for its ContentResolver when a
 * picked image is decoded. Decoding takes two steps: a power-of-two sample size keeps memory low,
 * then an exact scale brings the image to the requested size.
 */
package com.welranor.mydyned.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.InputStream;

/**
 * Starts the camera or the image picker for a fragment, whose onActivityResult gets the request
 * code REQ_CAMERA or REQ_SDCARD, and turns the result into a bitmap no larger than a given size.
 */
public class ImagePickerUtil {
	public static final int REQ_CAMERA = 201;
	public static final int REQ_SDCARD = 202;

	private Activity mActivity;
	private Fragment mFragment;

	private ImagePickerUtil(Activity aActivity, Fragment aFragment) {
		mActivity = aActivity;
		mFragment = aFragment;
	}

	public static ImagePickerUtil GetInstance(Activity aActivity, Fragment aFragment) {
		return new ImagePickerUtil(aActivity, aFragment);
	}

	/** The camera app hands back a small picture in the result's "data" extra. */
	public void startCameraPickerActivity() {
		// With no EXTRA_OUTPUT, no file is written, and the result carries only the bitmap extra.
		mFragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
	}

	public void startSDCardPickerActivity() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		// Accepts any image MIME type. The chosen item comes back as a URI in the result's data.
		i.setType("image/*");
		mFragment.startActivityForResult(i, REQ_SDCARD);
	}

	/**
	 * The picked or captured image scaled down to fit aMaxSizePx on both sides (never up), or
	 * null when the user cancelled or the image can't be read.
	 */
	public Bitmap getBitmapResult(int aRequestCode, int aResultCode, Intent aData, int aMaxSizePx) {
		// A cancel or a missing intent ends here, before either branch runs.
		if (aResultCode != Activity.RESULT_OK || aData == null)
			return null;
		Bitmap bitmap = null;
		try {
			// A camera result without extras falls through to the URI branch.
			if (aRequestCode == REQ_CAMERA && aData.getExtras() != null) {
				bitmap = (Bitmap) aData.getExtras().get("data");
			} else if (aData.getData() != null) {
				bitmap = decode(aData.getData(), aMaxSizePx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null)
			return null;
		// Fits the longer side to the limit. For example, 4000x3000 with a limit of 1000 gives
		// scale 0.25 and 1000x750. An 800x600 image gives min(1, 1.25) = 1 and stays as it is.
		float scale = Math.min(1f, (float) aMaxSizePx / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		return bitmap;
	}

	// Reads the bounds first, then decodes with the largest power-of-two sample size that keeps
	// both sides at least aMaxSizePx.
	private Bitmap decode(Uri aUri, int aMaxSizePx) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = mActivity.getContentResolver().openInputStream(aUri);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		int sample = 1;
		// Doubles the sample while both halved sides stay at or above the limit. For example,
		// 4000x3000 with a limit of 1000 passes at 2000x1500, giving sample 2. It then fails at
		// 1000x750 on the height, so 2000x1500 is decoded and getBitmapResult scales it to
		// 1000x750.
		while (opts.outWidth / (sample * 2) >= aMaxSizePx && opts.outHeight / (sample * 2) >= aMaxSizePx)
			sample *= 2;
		// New options, so that inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = mActivity.getContentResolver().openInputStream(aUri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		return bitmap;
	}
}
