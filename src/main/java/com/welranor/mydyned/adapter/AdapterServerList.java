/*
 * Adapts a list of Server records to list_item_server rows, one per server in list order. The list
 * is held by reference and must be non-null. getView reuses a recycled row and rewrites all three
 * text fields each time, so no stale values remain.
 */
package com.welranor.mydyned.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.model.Server;

import java.util.List;

/**
 * One row per server: its name, address and status.
 */
@SuppressLint("InflateParams")
public class AdapterServerList extends BaseAdapter {

	private List<Server> list;
	private LayoutInflater li;

	public AdapterServerList(Context ctx, List<Server> list) {
		this.li = LayoutInflater.from(ctx);
		this.list = list;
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
		// Item ids are row positions, not server identifiers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = li.inflate(R.layout.list_item_server, null);
		}
		Server server = list.get(position);
		((TextView) convertView.findViewById(R.id.txtServerName)).setText(server.getName());
		((TextView) convertView.findViewById(R.id.txtServerUrl)).setText(server.getUrl());
		((TextView) convertView.findViewById(R.id.txtServerStatus)).setText(server.getStatus());
		return convertView;
	}
}
