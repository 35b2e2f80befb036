/*
 * Shows a back-button header over a list of assessment titles and opens the result screen for a
 * tapped row. onCreate reads the Serializable list from the intent once. It copies each title, in
 * order, into a parallel string list for an ArrayAdapter. It keeps the original list in mList, so
 * a row's position maps straight back to its Assessment when the row is tapped.
 */
package com.welranor.mydyned;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welranor.mydyned.model.Assessment;

import java.util.ArrayList;

/**
 * Lists the assessments passed in EXTRA_ASSESSMENTS by title; tapping one opens
 * ActivityAssessmentResult with its result.
 */
public class ActivityAssessment extends BaseActivity {

	public static final String EXTRA_ASSESSMENTS = "com.welranor.mydyned.ActivityAssessment.EXTRA_ASSESSMENTS";

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	private ArrayList<Assessment> mList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assessment);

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
		headerTitle.setText(getResources().getString(R.string.home_menu_assessment));
		getSupportActionBar().hide();

		// The extra must be present, because the loop below iterates the list. Titles are added in
		// list order, so index pos in the adapter is index pos in mList.
		mList = (ArrayList<Assessment>) getIntent().getSerializableExtra(EXTRA_ASSESSMENTS);
		ArrayList<String> titles = new ArrayList<String>();
		for (Assessment a : mList) {
			titles.add(a.getTitle());
		}

		ListView lvAssessment = (ListView) findViewById(R.id.lvAssessment);
		// txtEmpty is shown in place of the list when there are no titles.
		lvAssessment.setEmptyView(findViewById(R.id.txtEmpty));
		lvAssessment.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		lvAssessment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent i = new Intent(ActivityAssessment.this, ActivityAssessmentResult.class);
				// Only the tapped assessment's result is passed on, not the whole Assessment.
				i.putExtra(ActivityAssessmentResult.EXTRA_RESULT, mList.get(pos).getResult());
				startActivity(i);
			}
		});
	}

	/**
	 * Empty because the header buttons are wired directly in onCreate.
	 */
	@Override
	protected void onCreateHeaderAction() {
	}
}
