/*
 * Shows a titled list of strings and returns the tapped row's index to the caller. The title, list
 * and preselected index come from intent extras read once in onCreate. initView builds the header
 * and the ListView from those fields, and it runs again on configuration changes with the same
 * data. A tap sets RESULT_OK with the position under EXTRA_SELECTED_POSITION and finishes.
 */
package com.welranor.mydyned;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welranor.mydyned.adapter.AdapterListDynamicPicker;

import java.util.ArrayList;

public class ActivityDynamicListPicker extends BaseActivity {

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	/**
	 * Kept only if reading the extras throws before EXTRA_TITLE is read, for instance when the
	 * intent has no extras bundle.
	 */
	private String mTitle = "List";
	public static final String EXTRA_TITLE = "com.welranor.mydyned.ActivityDynamicListPicker.EXTRA_TITLE";
	public static final String EXTRA_LIST = "com.welranor.mydyned.ActivityDynamicListPicker.EXTRA_LIST";
	public static final String EXTRA_SELECTED_POSITION = "com.welranor.mydyned.ActivityDynamicListPicker.EXTRA_SELECTED_POSITION";
	private ArrayList<String> mList;
	private ListView lvOptions;
	/**
	 * The row index the adapter is built with. It stays 0 if the extras cannot be read, and getInt
	 * also gives 0 when the key is absent.
	 */
	private int mSelectedPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An exception while reading extras is logged and ignored, so initView still runs with
		// whatever fields were set before the failure.
		try {
			mTitle = getIntent().getExtras().getString(EXTRA_TITLE);
			mList = getIntent().getExtras().getStringArrayList(EXTRA_LIST);
			mSelectedPos = getIntent().getExtras().getInt(EXTRA_SELECTED_POSITION);
			System.out.println("AAA mSelectedPos: "+mSelectedPos);
			System.out.println("AAA mList.size(): "+mList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_radio_list);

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
		headerTitle.setText(mTitle);
		getSupportActionBar().hide();

		lvOptions = (ListView) findViewById(R.id.lvOptions);
		lvOptions.setAdapter(new AdapterListDynamicPicker(ActivityDynamicListPicker.this, mList, mSelectedPos));
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent data = new Intent();
				// The same key carries the index both ways: the caller sends the initial selection
				// under it and reads the chosen position back from the result intent.
				data.putExtra(EXTRA_SELECTED_POSITION, pos);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates the layout and builds a new adapter from the stored mList and the
		// mSelectedPos that was passed in, so the highlighted row is the one the caller gave, not
		// one tapped since.
		initView();
	}

	@Override
	protected void onCreateHeaderAction() {
	}

}
