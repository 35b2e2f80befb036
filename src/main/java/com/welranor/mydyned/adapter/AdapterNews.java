/*
 * Turns a list of News into ListView rows using two row layouts. getItemViewType marks position 0
 * as type 1, so recycling never hands a compact row to the header or a header row to a compact
 * slot. getView inflates the layout by type and caches the title and image views in a ViewHolder
 * tag. It then sizes the image and starts its load through JImageLoader with header or compact
 * options.
 */
package com.welranor.mydyned.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.News;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.JImageLoader;

import java.util.List;

/**
 * News list whose first row is a large header and whose other rows are compact thumbnails, as
 * AdapterEvent. Every row's tag is its ViewHolder, whose id is the news id.
 */
@SuppressLint("InflateParams")
public class AdapterNews extends BaseAdapter {

	private List<News> list;
	private LayoutInflater li;
	private int width;
	private int height;
	private Activity act;

	public AdapterNews(Activity act, List<News> list) {
		this.li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.act = act;
		// Quarter of the screen width at 4:3.
		width = AppUtils.GetScreenWidth(act) / 4;
		height = (width * 3) / 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the header; both types must stay within 0..getViewTypeCount()-1.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only at inflation, since a recycled view already matches its
			// type.
			convertView = li.inflate(getItemViewType(position) == 1 ? R.layout.list_item_news_head : R.layout.list_item_news, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News news = list.get(position);
		// id is public so click handlers can read the news id from the row's tag.
		holder.id = news.getId();
		holder.txtTitle.setText(news.getTitle());

		if (position == 0) {
			JImageLoader.displayImage(news.getImage(), holder.imgThumbnail, JImageLoader.KNewsHeaderOptions);
			// Header image height is a third of the screen height.
			holder.imgThumbnail.getLayoutParams().height = AppUtils.GetScreenHeight(act) / 3;
		} else {
			// Compact rows get the fixed size computed in the constructor before their image load
			// starts.
			holder.imgThumbnail.getLayoutParams().width = this.width;
			holder.imgThumbnail.getLayoutParams().height = this.height;
			JImageLoader.displayImage(news.getImage(), holder.imgThumbnail, JImageLoader.KNewsOptions);
		}
		return convertView;
	}

	public static class ViewHolder {
		public String id;
		TextView txtTitle;
		ImageView imgThumbnail;
	}
}
