/*
 * Shows a read-only about screen with a back button that closes it and a text view filled from an
 * HTML string resource. The right header button is hidden but keeps its layout space, and the
 * action bar is hidden in favour of the custom header.
 */
package com.welranor.mydyned;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.common.MyTagHandler;

public class ActivityAbout extends BaseActivity {

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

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
		headerTitle.setText(getResources().getString(
				R.string.button_setting_about));
		getSupportActionBar().hide();

		TextView txtAbout = (TextView) findViewById(R.id.txtAbout);
		String about = getResources().getString(R.string.about_mydyned);
		// The resource is parsed as HTML with no image getter, and MyTagHandler is handed the tags
		// the platform parser does not handle itself.
		txtAbout.setText(Html.fromHtml(about, null, new MyTagHandler()));
	}

	@Override
	protected void onCreateHeaderAction() {
	}

}
