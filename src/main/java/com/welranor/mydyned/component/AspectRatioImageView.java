/*
 * Measures as an ImageView first, then replaces only the height, using the measured width and the
 * drawable's intrinsic size.
 */
package com.welranor.mydyned.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its measured width by the drawable's aspect ratio. A fixed
 * height (exact layout height, e.g. AdapterEvent's header) and a missing drawable measure as a plain
 * ImageView.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		if (d != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int width = getMeasuredWidth();
			// For example, width 720 with a 400x300 drawable gives 720*300/400 = 540. Multiplying
			// first keeps integer division from losing precision.
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		}
	}
}
