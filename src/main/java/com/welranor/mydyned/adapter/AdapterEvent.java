/*
 * Shows Event items in a list that uses two row layouts. The first row uses a header layout with a
 * tall image and the start date shown as a day and a month. Every later row uses a compact layout
 * whose thumbnail is a quarter of the screen width at a 4:3 ratio, a size computed once in the
 * constructor.
 */
package com.welranor.mydyned.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.component.AspectRatioImageView;
import com.welranor.mydyned.model.Event;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.JImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat", "DefaultLocale" })
public class AdapterEvent extends BaseAdapter{

	// Elements are cast to Event in getView, so the list must hold only Event objects.
	private List<?> list;
	private LayoutInflater li;
	private int width;
	private int height;
	private Activity act;
	
	public AdapterEvent(Activity act, List<?> list){
		this.li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.act = act;
		if(act.getResources().getBoolean(R.bool.isTablet)){
			handleTablet();
		}else{
			handlePhone();
		}
	}

	private void handlePhone(){
		// For example, a screen width of 1080 gives a width of 270 and a height of 810 / 4 = 202
		// after integer division.
		width = (AppUtils.GetScreenWidth(act) / 4);
 		height = (width * 3) / 4 ;
	}

	private void handleTablet(){
		int orientation = act.getResources().getConfiguration().orientation;
		// Both orientation branches compute the same quarter-width, 4:3 size.
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			width = (AppUtils.GetScreenWidth(act) / 4);
 			height = (width * 3) / 4 ;
		}else{
			width = (AppUtils.GetScreenWidth(act) / 4);
 			height = (width * 3) / 4 ;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets type 1, so the list recycles header rows only into position 0 and
		// compact rows only into the rest.
		return position == 0 ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		int type = getItemViewType(position);
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			// The compact layout leaves txtDateDay and txtDateMonth null, which the date code
			// below checks for.
			if (type == 1) {
				convertView = li.inflate(R.layout.list_item_news_head, null);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtDateDay = (TextView) convertView.findViewById(R.id.txtDateDay);
				holder.txtDateMonth = (TextView) convertView.findViewById(R.id.txtDateMonth);
				holder.imgThumbnail = (AspectRatioImageView) convertView.findViewById(R.id.imgContent);
				
			}else{
				convertView = li.inflate(R.layout.list_item_news, null);
				holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgContent);
			}
			//for text
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Event event = (Event) list.get(position);

		holder.id = event.getId();
		String title = event.getTitle();
		holder.position = position;
		holder.txtTitle.setText(title);
		
		// The start date is parsed as yyyy-MM-dd and shown as a two-digit day and an upper-cased
		// month abbreviation. If parsing throws, the error is printed and the date views keep
		// whatever text they already held.
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd"); 
		SimpleDateFormat getDay = new SimpleDateFormat("dd"); 
		SimpleDateFormat getMonth = new SimpleDateFormat("MMM"); 
		try {
			if(holder.txtDateDay != null)
				holder.txtDateDay.setText(getDay.format(curFormater.parse(event.getStartDate())));
			if(holder.txtDateMonth != null)
				holder.txtDateMonth.setText(getMonth.format(curFormater.parse(event.getStartDate())).toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(position == 0){
			JImageLoader.displayImage(event.getImage(), holder.imgThumbnail, JImageLoader.KNewsHeaderOptions);
			// The header image height is a third of the screen height; compact thumbnails take the
			// width and height from the constructor.
			holder.imgThumbnail.getLayoutParams().height = AppUtils.GetScreenHeight(act) / 3;
		}else{
			holder.imgThumbnail.getLayoutParams().width = this.width;
			holder.imgThumbnail.getLayoutParams().height = this.height ;
			JImageLoader.displayImage(event.getImage(), holder.imgThumbnail, JImageLoader.KNewsOptions);
		}
		
		return convertView;
	}

	public static class ViewHolder{
		public String id;
		TextView txtTitle;
		TextView txtDateDay;
		TextView txtDateMonth;
		ImageView imgThumbnail;
		LinearLayout llDate;
		int position;
	}

}
