package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ResideMenu library's ResideMenuItem: one side menu row, an icon and a title.
 */
public class ResideMenuItem extends LinearLayout {
	private final ImageView mIcon;
	private final TextView mTitle;

	public ResideMenuItem(Context aContext, int aIcon, String aTitle) {
		super(aContext);
		int dp = (int) getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(20 * dp, 10 * dp, 20 * dp, 10 * dp);
		mIcon = new ImageView(aContext);
		mIcon.setImageResource(aIcon);
		addView(mIcon, new LayoutParams(30 * dp, 30 * dp));
		mTitle = new TextView(aContext);
		mTitle.setText(aTitle);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(18);
		mTitle.setPadding(10 * dp, 0, 0, 0);
		addView(mTitle);
	}

	public String getTitle() {
		return mTitle.getText().toString();
	}
}
