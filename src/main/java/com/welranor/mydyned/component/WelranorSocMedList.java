/*
 * Builds its rows once, in the constructor, and does not rebuild them if the list changes later. A
 * click on a row first plays a scale animation on that row, and the listener is then given the
 * entry behind it.
 */
package com.welranor.mydyned.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welranor.mydyned.model.SocialMedia;
import com.welranor.mydyned.utils.ActivityUtils;

import java.util.List;

/**
 * Vertical list with one WelranorSocMedItem per entry, in list order.
 */
@SuppressLint("InflateParams")
public class WelranorSocMedList extends LinearLayout{

	private List<SocialMedia> listSocMed;
	private OnItemClick listener;
	
	public WelranorSocMedList(Context c, List<SocialMedia> aList, OnItemClick aListener) {
		super(c);
		// Uses FrameLayout parameters with full width, wrapped height and centered gravity.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		setLayoutParams(param);
		setOrientation(LinearLayout.VERTICAL);
		
		listener = aListener;
		listSocMed = aList;
		
		for (int i = 0; i < listSocMed.size(); i++) {
			// Copied into a final local so each click handler reports its own entry rather than
			// the loop's last one.
			final SocialMedia item = listSocMed.get(i);
			WelranorSocMedItem viewItem = new WelranorSocMedItem(c, listSocMed.get(i));
			viewItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called from the Runnable passed to
					// ActivityUtils.getScaleAnim, so when it runs depends on that helper. A null
					// listener would fail only at that point, not when the list is built.
					Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
						@Override
						public void run() {
							listener.onClickButton(item);
						}
					});
					v.startAnimation(anim);					
				}
			});
			
			addView(viewItem);
		}
	}

	/**
	 * Used when the view is inflated from XML; this path leaves the list and listener null and
	 * adds no rows.
	 */
	public WelranorSocMedList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnItemClick{
		public void onClickButton(SocialMedia socMed);
	}
}
