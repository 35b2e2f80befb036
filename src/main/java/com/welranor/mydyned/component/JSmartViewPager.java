/*
 * A ViewPager that can auto-advance on a timer, can have swiping turned off, and claims horizontal
 * drags from its parent. startTicker posts tickerRunner, which moves to the next page, wrapping to
 * the first, and then posts itself again. A touch cancels the pending step, and lifting the finger
 * restarts it while a period is set. stopTicker clears the period, so touches no longer restart
 * it.
 */
package com.welranor.mydyned.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
public class JSmartViewPager extends ViewPager {

	private boolean isSwipeable = true;
	private GestureDetector mGestureDetector;
	private boolean mIsLockOnHorizontalAxis = false;
	private long tickerMillis;

	private Runnable tickerRunner = new Runnable() {
		public void run() {
			// Needs an adapter to be set; after the last page it returns to page 0 with a smooth
			// scroll.
			if (getCurrentItem() < getAdapter().getCount() - 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			} else {
				setCurrentItem(0, true);
			}
			startTicker(tickerMillis);
		}
	};

	public JSmartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new XScrollDetector());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// With swiping off, both touch methods return false, so drags are ignored and touches also
		// leave the ticker alone.
		if (!isSwipeable) {
			return false;
		}

		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!isSwipeable) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(tickerRunner);
			break;
		case MotionEvent.ACTION_MOVE:
			removeCallbacks(tickerRunner);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The ticker restarts only if a nonzero period was set, that is, it was started and
			// not stopped since.
			if (tickerMillis != 0) {
				startTicker(tickerMillis);
			}
			break;
		}

		if (!mIsLockOnHorizontalAxis) {
			// Once a scroll is judged mostly horizontal, the parent is barred from intercepting
			// until the gesture ends.
			mIsLockOnHorizontalAxis = mGestureDetector.onTouchEvent(event);
		}

		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mIsLockOnHorizontalAxis = false;
		}

		// On up or cancel the flag was just reset, so the parent may intercept again.
		getParent().requestDisallowInterceptTouchEvent(mIsLockOnHorizontalAxis);

		return super.onTouchEvent(event);
	}

	public void setSwipeable(boolean swipe) {
		isSwipeable = swipe;
	}

	private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// True when the scroll step is mostly sideways, e.g. dx 12 and dy 5.
			return Math.abs(distanceX) > Math.abs(distanceY);
		}
	}

	public void startTicker(long millis) {
		this.tickerMillis = millis;
		removeCallbacks(tickerRunner);
		// The pending step is removed first, so repeated calls never stack several runners.
		postDelayed(tickerRunner, millis);
	}

	public void stopTicker() {
		tickerMillis = 0;
		removeCallbacks(tickerRunner);
	}

	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// A nested ViewPager child is reported as scrollable, so this pager leaves horizontal
		// drags over it to the child.
		if (v != this && v instanceof ViewPager) {
			return true;
		}

		return super.canScroll(v, checkV, dx, x, y);
	}
}
