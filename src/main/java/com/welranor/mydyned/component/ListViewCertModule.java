/*
 * Shows certificate modules as a horizontally scrolling strip. The constructor inflates one view
 * per module into an inner LinearLayout and picks a progress dot from the module's label and
 * score. Modules whose label contains NDE and that have sub-lessons also get a circular floating
 * menu of sub-lesson views, and each menu built is appended to the caller's menus list. A module
 * tap first asks ActivityCertificates to close the floating menus, then reports the module; a
 * sub-lesson tap reports the sub-lesson. The Activity passed in must be an ActivityCertificates or
 * an ActivityCertificatesPlus.
 */
package com.welranor.mydyned.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.mydyned.ActivityCertificates;
import com.welranor.mydyned.ActivityCertificatesPlus;
import com.welranor.mydyned.R;
import com.welranor.mydyned.model.Certificate;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.List;

public class ListViewCertModule extends HorizontalScrollView{
	
	public interface OnItemClickCallback {
        void onItemClick(View view, Certificate.Module aItem);
        void onSubItemClick (View view, Certificate.SubLesson aItem);
    }
	
	private List<Certificate.Module> list;
	/**
	 * Passed in by the caller and shared with it; this class only appends to it.
	 */
	private List<FloatingActionMenu> menus;
	private LayoutInflater li;
	private Activity context;
	private OnItemClickCallback itemClickListener;

	
	public ListViewCertModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCertModule(Activity aContext, List<Certificate.Module> aList, List<FloatingActionMenu> aMenus, OnItemClickCallback aClick){
		super(aContext);
		
		this.context = aContext;
		this.itemClickListener = aClick;
		this.list = aList;
		menus = aMenus;
		li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//composite view
		LinearLayout llContainer = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llContainer.setLayoutParams(params);
		this.addView(llContainer);
		
		//populate with list item
		for(int i = 0; i < this.list.size(); i++){
			View v = getView(i);
			
			// set fab menu for NDE module that has lessons
			if (list.get(i).getLabel().contains("NDE") && list.get(i).getLessons() != null && list.get(i).getLessons().getSubLessons() != null) {
				// The position flags let the first and last modules open their menus to one side
				// only.
				addMenuCircle(list.get(i), v, i == 0, i == list.size() - 1);
			}

			llContainer.addView(v);
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private void addMenuCircle(Certificate.Module aMdl, View attachedTo, boolean start, boolean end) {

		SubActionButton.Builder subBuilder = new SubActionButton.Builder(context);
		// Angles: the first module sweeps 90 to -90, the last 90 to 270, and middle modules the
		// full 0 to 360; a single module counts as last and gets 90 to 270.
		FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(context)
				.setStartAngle(end || start ? 90 : 0)
				.setEndAngle( end ? 270 : ( start ? -90 : 360))
				.setRadius(getResources().getDimensionPixelSize(R.dimen.radius_medium));

		for (int i = 0; i < aMdl.getLessons().getSubLessons().size(); i++) {

			final Certificate.SubLesson subLesson = aMdl.getLessons().getSubLessons().get(i);
			
			View v = getViewSubLesson(subLesson);
			builder.addSubActionView(subBuilder.setContentView(v).build());
			// the library makes the content non-clickable; its own listener must get the taps
			v.setClickable(true);
		}
		
		// Any Activity that is not an ActivityCertificates is cast to ActivityCertificatesPlus, so
		// any other type throws ClassCastException here.
		if(context instanceof ActivityCertificates) builder.setStateChangeListener((ActivityCertificates) context);
		else builder.setStateChangeListener((ActivityCertificatesPlus) context);
		
		builder.attachTo(attachedTo);

		FloatingActionMenu circleMenu = builder.build();
		menus.add(circleMenu);
	}

	private View getViewSubLesson(final Certificate.SubLesson aSubLesson) {
		final FrameLayout result = (FrameLayout) li.inflate(R.layout.list_item_sub_lesson, null);
		ImageView imgSubLesson = (ImageView) result.findViewById(R.id.imgSubLesson);
		TextView txtSubLessonLabel = (TextView) result.findViewById(R.id.txtSubLessonLabel);
		
		// The text turns white from 80 percent, while the image changes on "more than" checks: 80
		// gives white text on dot_ndesub1, 81 white text on dot_ndesub2, 50 black text on
		// dot_ndesub1, and 1 or less dot1.
		txtSubLessonLabel.setTextColor(context.getResources().getColor(aSubLesson.getPercent() >= 80 ? R.color.JTWhite: R.color.JTBlack));
		txtSubLessonLabel.setText(aSubLesson.getPercent() + "%");
		
		// change image based from rules 80 percent
		imgSubLesson.setImageResource(aSubLesson.getPercent() > 80 ? R.drawable.dot_ndesub2
				: (aSubLesson.getPercent() > 1 ? R.drawable.dot_ndesub1 : R.drawable.dot1));
		
		result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				itemClickListener.onSubItemClick(view, aSubLesson);
			}
		});

		return result;
	}
	
	private View getView(final int position){
		// Icon rules: NDE is checked before MT, so a label holding both uses the NDE dots. NDE and
		// other modules use the lesson percent (80 or more gives the top dot, above 1 the middle
		// one, else the first). MT modules get dot_mastery2 for any score above 1, and a missing
		// lessons or mastery object gives the first dot.
		final Certificate.Module mdl = list.get(position);
		LinearLayout result = (LinearLayout) li.inflate(R.layout.list_item_module, null);
		ImageView imgMdl = (ImageView) result.findViewById(R.id.imgModule);
		TextView txtMdl = (TextView) result.findViewById(R.id.txtModuleLabel);
		
		//set content
		//pick the dot image by module type and progress
		if (mdl.getLabel().contains("NDE")) 
			if (mdl.getLessons() != null) { imgMdl.setImageResource(mdl.getLessons().getPercent() >= 80 ? R.drawable.dot_nde3 : 
				(mdl.getLessons().getPercent() > 1 ? R.drawable.dot_nde2 : R.drawable.dot_nde1)); }
			else { imgMdl.setImageResource(R.drawable.dot_nde1); }
		else if (mdl.getLabel().contains("MT")) 
			if (mdl.getMastery() != null) { imgMdl.setImageResource(mdl.getMastery().getScore() == 100 ? R.drawable.dot_mastery2 : 
				(mdl.getMastery().getScore() > 1 ? R.drawable.dot_mastery2 : R.drawable.dot_mastery1)); }
			else { imgMdl.setImageResource(R.drawable.dot_mastery1); }
		else 
			if (mdl.getLessons() != null) { imgMdl.setImageResource(mdl.getLessons().getPercent() >= 80 ? R.drawable.dot3 : 
				(mdl.getLessons().getPercent() > 1 ? R.drawable.dot2 : R.drawable.dot1)); }
			else { imgMdl.setImageResource(R.drawable.dot1); }
		
		//set label
		txtMdl.setText(mdl.getLabel());
		
		result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// If the activity is not an ActivityCertificates the cast throws; the exception is
				// only printed and the module callback below still runs.
				try {
					// SET CLOSE FOR SUB MENU OF EVERY FAB CIRCLE MENU
					((ActivityCertificates) context).closeFloatingMenu();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				itemClickListener.onItemClick(view, mdl);
			}
		});

		return result;
	}
}
