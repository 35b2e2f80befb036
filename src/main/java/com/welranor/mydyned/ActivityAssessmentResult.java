/*
 * Displays an assessment result passed in through the EXTRA_RESULT intent extra. Its message and
 * code fill two text views, and the download button opens the result's link with an ACTION_VIEW
 * intent in whatever app handles that URI. The button is disabled on tap and enabled again in
 * onResume, so it is usable again once the user returns to this screen.
 */
package com.welranor.mydyned;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.model.AssessmentResult;

public class ActivityAssessmentResult extends BaseActivity {

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	/**
	 * The caller puts a Serializable AssessmentResult under this key, and onCreate reads it back
	 * with getSerializableExtra.
	 */
	public static final String EXTRA_RESULT = "com.welranor.mydyned.ActivityAssessmentResult.EXTRA_RESULT";
	private Button btnDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assessment_result);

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
				R.string.label_assessment_result));
		getSupportActionBar().hide();

		final AssessmentResult res = (AssessmentResult) getIntent()
				.getSerializableExtra(EXTRA_RESULT);
		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		TextView txtCode = (TextView) findViewById(R.id.txtCode);
		btnDownload = (Button) findViewById(R.id.btnDownload);

		txtMessage.setText(res.getMessage());
		txtCode.setText(res.getCode());

		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button here, together with enabling it in onResume, stops a second
				// tap from firing another view intent before the first one takes over.
				btnDownload.setEnabled(false);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(res.getLink()));
				startActivity(browserIntent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate on first display, so the button starts enabled
		// in either case.
		btnDownload.setEnabled(true);
	}

	@Override
	protected void onCreateHeaderAction() {
	}
}
