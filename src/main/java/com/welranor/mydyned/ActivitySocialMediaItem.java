/*
 * Shows one SocialMedia entry taken from the intent. It reuses the activity_social_media layout
 * with the sub-item section visible, colors the title strip by the entry's name and lists the
 * entry's items through AdapterSocialMediaItem. Tapping a row opens ActivityWebView with that
 * item's shortcut as the title and its url. onConfigurationChanged reruns initView, which rebuilds
 * the views and the adapter from the intent.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welranor.mydyned.adapter.AdapterSocialMediaItem;
import com.welranor.mydyned.model.SocialMedia;

import java.util.Locale;

@SuppressLint("InflateParams")
public class ActivitySocialMediaItem extends BaseActivity {
	public static final String EXTRA_SOCIAL_MEDIA_ITEM = "com.welranor.mydyned.ActivitySocialMediaItem.EXTRA_SOCIAL_MEDIA_ITEM";

	private ImageButton headerLeftMenu;
	private ImageButton headerRightMenu;
	private TextView headerTitle;

	private ListView lvSocialMediaList;
	private TextView txtSocMedTitle;

	private SocialMedia mSocMed;

	private AdapterSocialMediaItem adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onCreateHeaderAction() {

	}

	private void initView() {
		setContentView(R.layout.activity_social_media);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);

		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setVisibility(View.INVISIBLE);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getResources().getString(R.string.home_menu_social_media));

		// Use Default Action Bar, Not Used
		getSupportActionBar().hide();

		// initView calls getTitle and getListItem on this without a null check, so the extra must
		// be present.
		mSocMed = (SocialMedia) getIntent().getSerializableExtra(EXTRA_SOCIAL_MEDIA_ITEM);

		findViewById(R.id.llSocMedItem).setVisibility(View.GONE);
		findViewById(R.id.llSocMedSubItem).setVisibility(View.VISIBLE);

		txtSocMedTitle = (TextView) findViewById(R.id.txtSocMedTitle);
		lvSocialMediaList = (ListView) findViewById(R.id.lvSocMedSubItem);

		txtSocMedTitle.setText(mSocMed.getTitle());
		// Fallback color used when the title matches none of the names tested below.
		int color = 0xFFFF355B;
		// The title is lowercased and tested in order, and the first match wins; e.g. "Facebook
		// Page" becomes "facebook page", contains "facebook" and gets 0xFF2E4BA0. Lowercasing uses
		// the default locale, which ActivitySplash sets from the saved language.
		if (mSocMed.getTitle().toLowerCase(Locale.getDefault()).contains("facebook")) {
			color = 0xFF2E4BA0;
		} else if (mSocMed.getTitle().toLowerCase(Locale.getDefault()).contains("twitter")) {
			color = 0xFF00ACED;
		} else if (mSocMed.getTitle().toLowerCase(Locale.getDefault()).contains("weibo")) {
			color = 0xFFED761E;
		} else if (mSocMed.getTitle().toLowerCase(Locale.getDefault()).contains("wechat")) {
			// Only this branch reveals imgWeChat; for every other title it keeps the visibility
			// the layout gives it.
			findViewById(R.id.imgWeChat).setVisibility(View.VISIBLE);
			color = 0xFF5FA42C;
		}

		txtSocMedTitle.setBackgroundColor(color);

		adapter = new AdapterSocialMediaItem(this, mSocMed.getListItem());
		lvSocialMediaList.setAdapter(adapter);
		lvSocialMediaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter was built from, so the tapped row and
				// the item read here line up.
				Intent i = new Intent(ActivitySocialMediaItem.this, ActivityWebView.class);
				i.putExtra(ActivityWebView.EXTRA_TITLE,
						mSocMed.getListItem().get(position).getShortcut());
				i.putExtra(ActivityWebView.EXTRA_URL,
						mSocMed.getListItem().get(position).getUrl());
				startActivity(i);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initView();
	}
}
