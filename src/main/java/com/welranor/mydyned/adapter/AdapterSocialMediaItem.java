/*
 * Binds Social entries to single-line rows that show each entry's shortcut text, reusing recycled
 * rows through a view holder kept in the row's tag.
 */
package com.welranor.mydyned.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.Social;

import java.util.List;

@SuppressLint("InflateParams")
public class AdapterSocialMediaItem extends ArrayAdapter<Social> {
	private Activity _context;
	private List<Social> _items;

	public AdapterSocialMediaItem(Activity context, List<Social> newItems) {
		// The ArrayAdapter is given no list, and getCount and getItem read _items, so items added
		// through ArrayAdapter methods would not appear. setItems needs a following
		// notifyDataSetChanged to redraw the list.
		super(context, R.layout.list_item_social_media);

		_context = context;
		_items = newItems;

		setNotifyOnChange(true);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = _context.getLayoutInflater();
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_social_media, null, true);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtMenuTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The text is set on every bind, so a recycled row shows the current entry.
		holder.txtTitle.setText(_items.get(position).getShortcut());

		return convertView;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Social getItem(int position) {
		return _items.get(position);
	}

	private class ViewHolder {
		TextView txtTitle;
	}
	
	public void setItems(List<Social> aItems){
		_items = aItems;
	}
}
