/*
 * Draws one dot per page of a ViewPager and highlights the selected one. setViewPager links the
 * two: it registers this view as the pager's page-change listener and reads the current item.
 * After that, onPageSelected keeps mCurrentPage in step and triggers a redraw. onMeasure and
 * onDraw both read the dot count from the pager's adapter at call time. With no pager or adapter,
 * the width shrinks to padding plus two pixels and nothing is drawn.
 */
package com.welranor.mydyned.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled with the fill
 * colour, the others with the page colour, each ringed by the stroke colour.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	/**
	 * Index of the highlighted dot; it is compared against 0..count-1 in onDraw, so a value
	 * outside that range highlights nothing.
	 */
	private int mCurrentPage;
	private float mRadius;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		// The radius is 4 dp converted to pixels, so dots keep their size across screen densities.
		// The measured size and the spacing are all multiples of it.
		mRadius = 4 * dp;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0xFFFFFFFF);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(1 * dp);
		mPaintStroke.setColor(0xFFDDDDDD);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFF33B5E5);
	}

	public void setFillColor(int aColor) {
		mPaintFill.setColor(aColor);
		invalidate();
	}

	public void setStrokeColor(int aColor) {
		mPaintStroke.setColor(aColor);
		invalidate();
	}

	public void setPageColor(int aColor) {
		mPaintPage.setColor(aColor);
		invalidate();
	}

	/** Follows the pager's page changes from now on; the pager must already have its adapter. */
	public void setViewPager(ViewPager aViewPager) {
		mViewPager = aViewPager;
		// Uses the pager's single-listener setter, so this replaces any page-change listener the
		// pager had.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// requestLayout is needed because the measured width depends on the page count; invalidate
		// redraws the dots.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Dots of two radii with two radii between them.
		int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, count * 4 - 2) * mRadius + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0)
			return;
		// Dots are 4 radii apart and centred as a group.
		float step = 4 * mRadius;
		float total = (count - 1) * step;
		// The group spans from the first centre to the last, and half the leftover content width
		// goes on each side. With width 200, no padding and 3 dots of radius 8 (span 64), the
		// centres fall at 68, 100 and 132.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			// The fill is drawn first and the stroke second on the same circle, so the ring stays
			// on top of whichever fill is used.
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the highlight. The scroll callbacks below are empty, so the dot
		// jumps rather than sliding during a swipe.
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
