/*
 * Lists events passed in as a serialized list and, when a row is tapped, fetches that event's
 * details before opening ActivityEventsDetail. The row's id comes from the ViewHolder stored as
 * the row view's tag. retrieveEventsDetail posts the id through NHttpTask and shows a loading
 * dialog until OnComplete. The response is checked for connectivity, HTTP status and a JSON "data"
 * object, and any failure ends in a dialog or toast rather than navigation.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welranor.mydyned.adapter.AdapterEvent;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Event;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityEvents extends BaseActivity {

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	private ListView lvEvents;
	private AdapterEvent adapter;
	/**
	 * initView casts this extra to ArrayList of Event, so the caller must put a serialized list of
	 * that type under this key.
	 */
	public static final String EXTRA_EVENTS = "com.welranor.mydyned.ActivityEvents.EXTRA_EVENTS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_event);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setVisibility(View.INVISIBLE);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getResources().getString(R.string.home_menu_event));
		getSupportActionBar().hide();

		// The list is read from the intent again on each initView call, so the view rebuilt after
		// a configuration change shows the same events.
		List<Event> listEvents = (ArrayList<Event>) getIntent()
				.getSerializableExtra(EXTRA_EVENTS);

		lvEvents = (ListView) findViewById(R.id.lvEvents);
		adapter = new AdapterEvent(ActivityEvents.this, listEvents);
		lvEvents.setAdapter(adapter);
		lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is taken from the holder in the row's tag rather than from the position,
				// so it follows whatever row the adapter bound to that view.
				AdapterEvent.ViewHolder holder = (AdapterEvent.ViewHolder) view
						.getTag();
				retrieveEventsDetail(holder.id);
			}
		});
	}

	private void retrieveEventsDetail(String id) {
		showLoadingDialog(getResources().getString(R.string.loading));
		NHttpTask mTask = new NHttpTask(ActivityEvents.this,
				new AsyncHttpTask.MObserver() {
					@Override
					public void OnComplete(AsyncHttpTask aTask,
							NHttpResponse aResponse) {

						dismissLoadingDialog();
						// This check runs only after the request has finished. When the device is
						// offline, the no-internet dialog is shown and no status or parse handling
						// follows.
						if (!AppUtils.IsNetworkConnected(ActivityEvents.this)) {
							ActivityUtils
									.showInfoDialog(
											ActivityEvents.this,
											getResources().getString(
													R.string.error_no_internet),
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													((Dialog) v.getTag())
															.dismiss();
												}
											});
							return;
						}

						// Only a 200 response reaches parsing. Every other status gets the
						// server-not-found toast.
						if (aResponse.Status() == HttpURLConnection.HTTP_OK) {
							try {
								String content = new String(aResponse
										.Content());
								// Expects a JSON body with a "data" object. A parse failure is
								// logged, shown as an error toast, and no detail screen opens.
								Event event = Event
										.ParseEvent(new JSONObject(content)
												.getJSONObject("data")
												.toString());

								// The parsed event travels to the detail screen as an extra under
								// EXTRA_EVENTS_DETAIL, and this screen stays on the back stack
								// beneath it.
								Intent i = new Intent(ActivityEvents.this,
										ActivityEventsDetail.class);
								i.putExtra(ActivityEventsDetail.EXTRA_EVENTS_DETAIL, event);
								startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
								ActivityUtils.showToastShort(ActivityEvents.this, getResources().getString(R.string.error_unknown));
							}
						} else {
							ActivityUtils.showToastShort(ActivityEvents.this,
									getResources().getString(R.string.error_server_not_found));
						}
					}

					@Override
					public void OnCancelled(AsyncHttpTask aTask) {

					}
				});
		// The event id is the only post parameter, sent as "id".
		mTask.addPostParam("id", id);
		mTask.getEventsDetail();
	}

	@Override
	protected void onCreateHeaderAction() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initView();
	}

}
