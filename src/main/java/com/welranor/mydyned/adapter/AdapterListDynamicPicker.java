/*
 * Backs a single-choice list in which each row shows one option string and a radio button. The
 * button is checked only for the index given at construction. selected has no setter, so moving
 * the check needs a new adapter.
 */
package com.welranor.mydyned.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welranor.mydyned.R;

import java.util.ArrayList;

/**
 * One row per string with the selected one's radio button checked; a null list shows no rows and a selection of
 * -1 marks none.
 */
@SuppressLint("InflateParams")
public class AdapterListDynamicPicker extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater li;
	/**
	 * Any value outside 0..count-1, such as -1, leaves every radio button unchecked.
	 */
	private int selected;

	public AdapterListDynamicPicker(Context ctx, ArrayList<String> list, int selected) {
		this.li = LayoutInflater.from(ctx);
		this.list = list;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this needs a non-null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its old text and check state until the two lines below
			// overwrite both.
			convertView = li.inflate(R.layout.list_item_dynamic_picker, null);
		}
		((TextView) convertView.findViewById(R.id.txtOption)).setText(list.get(position));
		((RadioButton) convertView.findViewById(R.id.rbSelected)).setChecked(position == selected);
		return convertView;
	}
}
