/*
 * Keeps a row of TextView tabs in step with a ViewPager. setViewPager builds the tabs and
 * registers the strip as the pager's page change listener. From then on the pager drives
 * onPageScrolled, which stores the position and fraction that onDraw uses to slide the indicator.
 * It also drives onPageSelected, which recolours the tabs and scrolls the selected one into view.
 * The colour setters work before or after setViewPager, because updateTabStyles reads the pager's
 * current item each time.
 */
package com.welranor.mydyned.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of text tabs for a ViewPager, one per page titled by the adapter's
 * getPageTitle. Tapping a tab selects its page; the selected tab has the selected text colour and
 * an indicator line under it that follows the pager's scrolling.
 */
public class PagerSlidingTabStripNew extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/** Implemented by the pager adapters whose tabs are text tabs. */
	public interface TextTabProvider {
		byte getTabType(int position);
	}

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private final Paint mIndicatorPaint = new Paint();
	/**
	 * Default ARGB colours, replaced by the resource setters.
	 */
	private int mTextColor = 0xFF666666;
	private int mTextSelectedColor = 0xFF000000;
	/**
	 * Index of the tab the indicator starts from, paired with how far, from 0 to 1, it has moved
	 * toward the next tab.
	 */
	private int mCurrentPosition;
	private float mCurrentOffset;
	private int mIndicatorHeight;
	private int mTabPadding;

	public PagerSlidingTabStripNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to at least the strip's width. Drawing must be
		// enabled because the indicator is painted in onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		// For example, density 2 gives a 6 px indicator and 32 px of padding on each side.
		float dp = getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * dp);
		mTabPadding = (int) (16 * dp);
		mIndicatorPaint.setColor(0xFF33B5E5);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);
	}

	/** Builds one tab per page of the pager's adapter, which must be set first. */
	public void setViewPager(ViewPager aPager) {
		mPager = aPager;
		// Replaces any listener already set on the pager.
		mPager.setOnPageChangeListener(this);
		mTabsContainer.removeAllViews();
		// The adapter must not be null here. Tabs are built once, so an adapter whose count
		// changes later needs setViewPager called again.
		for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(mPager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mCurrentPosition = mPager.getCurrentItem();
		// The indicator starts under the current page with no slide.
		mCurrentOffset = 0;
		updateTabStyles();
	}

	public void setIndicatorColorResource(int aResId) {
		mIndicatorPaint.setColor(getResources().getColor(aResId));
		invalidate();
	}

	public void setTextColorResource(int aResId) {
		mTextColor = getResources().getColor(aResId);
		updateTabStyles();
	}

	public void setTextSelectedColorResource(int aResId) {
		mTextSelectedColor = getResources().getColor(aResId);
		updateTabStyles();
	}

	private void updateTabStyles() {
		// Before a pager is set, -1 leaves every tab in the normal colour.
		int selected = mPager == null ? -1 : mPager.getCurrentItem();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == selected ? mTextSelectedColor : mTextColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabsContainer.getChildCount() == 0)
			return;
		// The line runs under the current tab, sliding toward the next one while the pager scrolls.
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (mCurrentOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear interpolation: with left 0, the next tab's left at 200 and offset 0.25, the
			// line starts at 50.
			left = left + mCurrentOffset * (next.getLeft() - left);
			right = right + mCurrentOffset * (next.getRight() - right);
		}
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The pager reports the left-hand page and its fraction, so while swiping from page 3 back
		// to 2 the position is 2 and the offset falls from 1 to 0. Tab colours are not changed
		// here.
		mCurrentPosition = position;
		mCurrentOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		mCurrentOffset = 0;
		updateTabStyles();
		View tab = mTabsContainer.getChildAt(position);
		// Scrolls so the tab's left edge, less one padding, meets the strip's left edge; near the
		// end of the row the scroll view limits the scroll.
		if (tab != null)
			smoothScrollTo(tab.getLeft() - mTabPadding, 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
