/*
 * Sizes an image view so its height follows from the width the parent offers and the drawable's
 * intrinsic proportions. Whenever that ratio can't be computed, onMeasure falls back to
 * ImageView's own measuring.
 */
package com.welranor.mydyned.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps the image's aspect, so
 * the whole image shows at the view's width.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Falls back when there is no drawable, the drawable reports no positive intrinsic size,
		// or the spec gives zero width. Any of these would give a zero height or a division by
		// zero below.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Multiplies before dividing to keep integer precision: a 400 by 300 image at width 1080
		// gives 1080*300/400 = 810. The height spec is never consulted on this path.
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
