package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's platformtools.Util: bitmap to PNG bytes.
 */
public class Util {
	public static byte[] bmpToByteArray(Bitmap aBmp, boolean aRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		aBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (aRecycle) aBmp.recycle();
		return out.toByteArray();
	}
}
