/*
 * Shows a back-button header and fills a scroll view with one selectable row per fixed language
 * code, passing in the saved lang string so the current language can be marked. The picker calls
 * back with the chosen key; the callback stores it in Setting and finishes. The back button
 * finishes without saving anything.
 */
package com.welranor.mydyned;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welranor.mydyned.component.ListViewAppLanguage;
import com.welranor.mydyned.model.SerializedNameValuePair;
import com.welranor.mydyned.utils.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the language of the media list, with the current one marked. A tap saves the
 * code as Setting's lang string, which media list requests send as "lang", and closes the screen.
 */
public class ActivityPickMediaLanguage extends BaseActivity {

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	private ScrollView svLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_language);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setVisibility(View.INVISIBLE);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getResources().getString(R.string.button_setting_media_language));
		getSupportActionBar().hide();

		svLanguage = (ScrollView) findViewById(R.id.svLanguage);

		// The same language codes as the app language picker.
		List<SerializedNameValuePair> listLang = new ArrayList<SerializedNameValuePair>();
		// Only the keys are saved; the labels are just shown. "in" is Java's older locale code for
		// Indonesian.
		listLang.add(new SerializedNameValuePair("en", "English"));
		listLang.add(new SerializedNameValuePair("es", "Spanish"));
		listLang.add(new SerializedNameValuePair("in", "Indonesian"));
		listLang.add(new SerializedNameValuePair("tr", "Turkish"));
		listLang.add(new SerializedNameValuePair("zh", "Chinese"));
		listLang.add(new SerializedNameValuePair("ja", "Japanese"));

		// A ScrollView holds a single direct child, so svLanguage in the layout must start empty.
		// The current value is read from Setting once, at creation.
		svLanguage.addView(new ListViewAppLanguage(this, listLang, Setting.getInstance(this).getLangString(),
				new ListViewAppLanguage.OnItemClickCallback() {
			@Override
			public void onItemClick(String key) {
				Setting.getInstance(ActivityPickMediaLanguage.this).setLangString(key);
				finish();
			}
		}));
	}

	/**
	 * Empty because the header is wired directly in onCreate.
	 */
	@Override
	protected void onCreateHeaderAction() {
	}
}
