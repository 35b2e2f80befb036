/*
 * Opens a web page in an in-app WebView under a back-button header titled from the intent.
 * onCreate installs the client before calling loadUrl, so the finish event of the first page
 * reaches it. The loading dialog is shown right after loading starts and is closed by
 * onPageFinished.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the page at EXTRA_URL under the title EXTRA_TITLE. Links open inside the same WebView, and
 * a loading dialog stays up until the page has finished.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityWebView extends BaseActivity {

	public static final String EXTRA_TITLE = "com.welranor.mydyned.ActivityWebView.EXTRA_TITLE";
	public static final String EXTRA_URL = "com.welranor.mydyned.ActivityWebView.EXTRA_URL";

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	private WebView wvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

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
		// A missing EXTRA_TITLE gives null, which the TextView shows as empty text.
		headerTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
		getSupportActionBar().hide();

		wvContent = (WebView) findViewById(R.id.wvContent);
		// The client keeps followed links in this WebView and closes the loading dialog.
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingDialog();
			}
		});
		// JavaScript stays enabled for every page loaded here, including followed links.
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		// Every later page load inside the WebView calls dismissLoadingDialog again without a
		// matching show.
		showLoadingDialog(getResources().getString(R.string.loading));
	}

	@Override
	protected void onCreateHeaderAction() {
	}
}
