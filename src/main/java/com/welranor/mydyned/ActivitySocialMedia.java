/*
 * Shows the list of social media passed in the intent under EXTRA_SOCIAL_MEDIA_LIST. initView
 * inflates activity_social_media, sets up a back-only header and adds a WelranorSocMedList to
 * flSocialMedia. Tapping an entry starts ActivitySocialMediaItem with that SocialMedia as an
 * extra. onConfigurationChanged repeats initView, so the whole screen is rebuilt from the intent.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.component.WelranorSocMedList;
import com.welranor.mydyned.model.SocialMedia;

import java.util.List;

@SuppressLint("InflateParams")
public class ActivitySocialMedia extends BaseActivity {
	public static final String EXTRA_SOCIAL_MEDIA_LIST = "com.welranor.mydyned.ActivitySocialMedia.EXTRA_SOCIAL_MEDIA_LIST";

	private FrameLayout flSocialMedia;

	private ImageButton headerLeftMenu;
	private ImageButton headerRightMenu;
	private TextView headerTitle;

	private List<SocialMedia> listSocMed;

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

		// Unchecked cast; the caller must put a serializable List of SocialMedia under this key.
		listSocMed = (List<SocialMedia>) getIntent().getSerializableExtra(EXTRA_SOCIAL_MEDIA_LIST);

		flSocialMedia = (FrameLayout) findViewById(R.id.flSocialMedia);

		// The layout is shared with ActivitySocialMediaItem, which hides this section and shows
		// llSocMedSubItem instead.
		findViewById(R.id.llSocMedItem).setVisibility(View.VISIBLE);

		WelranorSocMedList customView = new WelranorSocMedList(this, listSocMed, new WelranorSocMedList.OnItemClick() {

			@Override
			public void onClickButton(SocialMedia item) {
				Intent i = new Intent(ActivitySocialMedia.this, ActivitySocialMediaItem.class);
				i.putExtra(ActivitySocialMediaItem.EXTRA_SOCIAL_MEDIA_ITEM, item);
				startActivity(i);
			}
		});
		flSocialMedia.addView(customView);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// setContentView replaces the old views, so a fresh list view goes into a new
		// flSocialMedia instead of being added twice.
		initView();
	}
}
