/*
 * Builds one row for a social-media entry by inflating a row layout. The entry's title picks a
 * background color and an icon, and the row's background drawable is tinted with that color. The
 * constructor used from XML sets only the base view, leaving the entry null and adding no child.
 */
package com.welranor.mydyned.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.SocialMedia;

import java.util.Locale;

@SuppressLint("InflateParams")
public class WelranorSocMedItem extends FrameLayout{
	
	private LayoutInflater inflater;
	private SocialMedia socMed;
	
	public WelranorSocMedItem(Context c, SocialMedia aSocMed) {
		super(c);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(param);
		
		inflater = LayoutInflater.from(c);
		
		socMed = aSocMed;
		
		float dp = getContext().getResources().getDisplayMetrics().density;
		// Adds 15 dp of padding above and below the inflated row.
		setPadding(0, (int)(dp*15), 0, (int)(dp*15));
		
		FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.list_item_soc_med, null);
		setColorAndIcon(layout, socMed);
		addView(layout);
	}
	
	public SocialMedia getSocMed(){return socMed;}
	
	public WelranorSocMedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void setColorAndIcon(View v, SocialMedia socMed){
		// The default color and icon are kept when no keyword matches. Matching is a
		// case-insensitive substring test and the first match wins, in the order facebook,
		// twitter, weibo, wechat; for example "My Facebook Page" gets the Facebook look.
		int color = 0xffff355b;
		int imgres = R.drawable.icon_soc_default;
		if(socMed.getTitle().toLowerCase(Locale.getDefault()).contains("facebook")){
			color = 0xff2E4BA0;
			imgres = R.drawable.icon_soc_fb;
		}
		else if(socMed.getTitle().toLowerCase(Locale.getDefault()).contains("twitter")){
			color = 0xff00ACED;
			imgres = R.drawable.icon_soc_twitter;
		}
		else if(socMed.getTitle().toLowerCase(Locale.getDefault()).contains("weibo")){
			color = 0xffED761E;
			imgres = R.drawable.icon_soc_weibo;
		}
		else if(socMed.getTitle().toLowerCase(Locale.getDefault()).contains("wechat")){
			color = 0xff5FA42C;
			imgres = R.drawable.icon_soc_wechat;
		}
		
		// mutate() gives this view its own copy of the drawable state, so other views loaded from
		// the same background resource keep their own color. The cast requires the row layout's
		// background to be a GradientDrawable.
		GradientDrawable bgShape = (GradientDrawable)v.getBackground().mutate();
		bgShape.setColor(color);
		ImageView imgIcon = (ImageView)v.findViewById(R.id.imgIcon);
		imgIcon.setImageResource(imgres);
	}
	
	/**
	 * Callback form that receives both the row view and its entry.
	 */
	public interface ButtonHandler{
		public void onClickButton(WelranorSocMedItem component, SocialMedia socMed);
	}
}
