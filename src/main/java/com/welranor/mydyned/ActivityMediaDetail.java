/*
 * Shows one MediaItem received through the intent. Audio, video and document type 6 play in a
 * VideoView whose controller stays on screen; every other type is loaded as a document in a
 * WebView through a hosted viewer page. A progress bar shows while loading and is hidden by
 * onPrepared for media or by MyWebClient.onPageFinished for documents. The share button sends the
 * item's title, description and URL as plain text, and any playback failure shows a toast and
 * closes the screen.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welranor.mydyned.model.MediaItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("ClickableViewAccessibility")
public class ActivityMediaDetail extends BaseActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

	/**
	 * Callers must put a Serializable MediaItem under this key; onCreate reads it and uses it with
	 * no null check.
	 */
	public static final String EXTRA_MEDIA_DETAIL = "com.welranor.mydyned.ActivityMediaDetail.EXTRA_MEDIA_DETAIL";

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	private MediaItem mMedia;
	private FrameLayout flAudioVideo, flPdf;
	private VideoView videoView;
	private ProgressBar progressBar;
	private String url;
	private WebView wvPdfViewer;
	private MediaController mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_detail);

		// A missing extra leaves mMedia null, and the getTitle call further down then throws.
		mMedia = (MediaItem) getIntent().getSerializableExtra(
				EXTRA_MEDIA_DETAIL);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setImageResource(R.drawable.icon_share);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		headerRightMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT,
						mMedia.getTitle());
				i.putExtra(android.content.Intent.EXTRA_TEXT,
						mMedia.getDescription() + "\n\n" + mMedia.getUrl());
				startActivity(Intent.createChooser(i, getResources().getString(R.string.dialog_title_share_via)));
			}
		});
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(mMedia.getTitle());

		getSupportActionBar().hide();

		// components
		flAudioVideo = (FrameLayout) findViewById(R.id.flAudioVideo);
		videoView = (VideoView) findViewById(R.id.videoView);
		progressBar = (ProgressBar) findViewById(R.id.progressMedia);

		// pdf
		flPdf = (FrameLayout) findViewById(R.id.flPdf);
		wvPdfViewer = (WebView) findViewById(R.id.wvPdfViewer);

		// keep screen on while watching videos/audio
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Type 6 takes the player path too; any other type, including unknown ones, takes the
		// document path.
		if (mMedia.getDocumentType() == MediaItem.TYPE_VIDEO || mMedia.getDocumentType() == MediaItem.TYPE_AUDIO
				|| mMedia.getDocumentType() == 6) {
			flAudioVideo.setVisibility(View.VISIBLE);
			flPdf.setVisibility(View.GONE);

			playAudioVideo();

		} else {
			flAudioVideo.setVisibility(View.GONE);
			flPdf.setVisibility(View.VISIBLE);

			viewPdf();
		}
	}

	private void playAudioVideo() {
		progressBar.setVisibility(View.VISIBLE);

		// Only spaces are escaped before parsing, so "a b.mp4" becomes "a%20b.mp4"; all other
		// characters pass through unchanged.
		url = mMedia.getUrl().replace(" ", "%20");

		try {
			videoView.setOnPreparedListener(this);
			videoView.setOnErrorListener(this);

			// show(int) always passes 0, so the controls stay up until hide() is called, and
			// setMediaPlayer shows them as soon as a player is attached.
			mc = new MediaController(this) {

				@Override
				public void setMediaPlayer(MediaPlayerControl player) {
					super.setMediaPlayer(player);
					show();
				}

				@Override
				public void show(int timeout) {
					super.show(0);
				}

				@Override
				public void hide() {
					super.hide();
				}

			};

			mc.setAnchorView(videoView);
			videoView.setMediaController(mc);

			Uri uri = Uri.parse(url);
			videoView.setVideoURI(uri);
			videoView.requestFocus();
			// VideoView records this start request and begins playing once the player is prepared.
			videoView.start();

		} catch (Exception e) {
			// Only failures raised while setting up here are caught; errors that come later during
			// playback reach onError.
			Toast.makeText(this, "Error while playing.", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void viewPdf() {
		// The raw URL is encoded as one query parameter below, so its own ? and & characters do
		// not split the viewer page's query.
		url = mMedia.getUrl();
		System.out.println("AAA pdf url: " + url);
		progressBar.setVisibility(View.VISIBLE);

		wvPdfViewer.getSettings().setJavaScriptEnabled(true);
		try {
			wvPdfViewer.loadUrl("https://docs.google.com/gview?embedded=true&url="
					+ URLEncoder.encode(url, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With shouldOverrideUrlLoading returning false, links keep loading inside this WebView,
		// and onPageFinished hides the progress bar.
		wvPdfViewer.setWebViewClient(new MyWebClient());
	}

	@Override
	protected void onCreateHeaderAction() {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);

		mc.show();
		videoView.seekTo(0);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "Error while playing.", Toast.LENGTH_SHORT).show();
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}

		mc = null;
		videoView = null;

		super.onDestroy();
	}

	private class MyWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}
}
