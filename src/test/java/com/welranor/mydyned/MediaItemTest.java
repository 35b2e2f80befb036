/*
 * Exercises the media section against the stub backend. openPager parses the stub's media list
 * into the extra the media tile passes, opens ActivityPagerMedia on wifi, and keeps the window
 * root for finding cells by title. Long-pressing a cell opens a Select Action dialog whose items
 * share or open the media; sharing then goes through list dialogs to other apps or to WeChat, and
 * opening dispatches by media type. Detail tests build ActivityMediaDetail directly from the
 * stub's detail reply to check the player and the document viewer. Several tests edit the server's
 * JSON data before the request that reads it.
 */
package com.welranor.mydyned;

import static com.welranor.mydyned.MediaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.welranor.backend.BackendServer;
import com.welranor.mydyned.model.MediaItem;
import com.welranor.mydyned.model.MediaMenu;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Media items: the grid, opening, playing and sharing. */
public class MediaItemTest extends BackendTest {
	private Context mApp;
	private ActivityPagerMedia mPager;
	private View mRoot;

	@Before
	public void openPager() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		PreferencesUtil.getInstance(mApp).setLoggedIn(true);
		network(ConnectivityManager.TYPE_WIFI);
		// The tile's list as the app parses the stub's reply for a student in any language.
		Intent i = new Intent(mApp, ActivityPagerMedia.class).putExtra(ActivityPagerMedia.EXTRA_MEDIA_LIST,
				MediaMenu.parseMediaMenuList(get("media/list?role_key=student&lang=")));
		mPager = Robolectric.buildActivity(ActivityPagerMedia.class, i).setup().get();
		// Title searches start from the decor view, the root of the window's view tree.
		mRoot = mPager.getWindow().getDecorView();
	}

	private String get(String aPath) throws Exception {
		// The API reply is read over HTTP as the app would request it, and try-with-resources
		// closes the stream even if reading throws.
		try (InputStream in = new URL(server.getUrl() + "index.php/api/" + aPath).openStream()) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private View cell(String aTitle) {
		return clickable(text(mRoot, aTitle));
	}

	/** Long-press → "Select Action" → item (0 Share, 1 Open Media). */
	private void longPress(String aTitle, int aAction) {
		cell(aTitle).performLongClick();
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Select Action", alert.getTitle().toString());
		// The dialog title is checked before clicking by position, so a different dialog is never
		// clicked by mistake.
		alert.clickOnItem(aAction);
	}

	private Intent opened(String aTitle) throws Exception {
		longPress(aTitle, 1);
		// Open Media is item 1; the started intent is either the detail screen or a view intent,
		// depending on the media type.
		return waitStarted(mPager);
	}

	private static void pickFromList(int aPos) throws Exception {
		// List dialogs appear after asynchronous work, so this waits for a dialog that holds
		// dialog_list, not just any dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.dialog_list);
		// Clicking an item must also dismiss the dialog, which is checked before the next step
		// looks for a dialog.
		lv.performItemClick(null, aPos, aPos);
		assertFalse(d.isShowing());
	}

	private static MediaItem detail(Intent aIntent) {
		assertEquals(ActivityMediaDetail.class.getName(), aIntent.getComponent().getClassName());
		return (MediaItem) aIntent.getSerializableExtra(ActivityMediaDetail.EXTRA_MEDIA_DETAIL);
	}

	@Test
	public void gridShowsGroupLabelsCellsAndTypeIcons() {
		for (String s : new String[] {"Videos", "Audio", "Documents", "Beginner", "Advanced", "Greetings", "Numbers", "Listening", "Study guide"})
			assertNotNull(s, text(mRoot, s));
		assertNull(text(mRoot, "Class warm-ups"));
		ImageView type = (ImageView) cell("At the market").findViewById(R.id.imgItemType);
		assertEquals(R.drawable.icon_type_audio, shadowOf(type.getDrawable()).getCreatedFromResId());
		type = (ImageView) cell("Greetings").findViewById(R.id.imgItemType);
		assertEquals(R.drawable.icon_type_video, shadowOf(type.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapOpensVideoInPlayer() throws Exception {
		cell("Greetings").performClick();
		// Idling half a second lets the tap's posted handling run before the started activity is
		// collected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MediaItem m = detail(waitStarted(mPager));
		assertEquals("http://127.0.0.1:8080/media/greetings.mp4", m.getUrl());
		assertEquals(MediaItem.TYPE_VIDEO, m.getDocumentType());
	}

	/** Types 4/5 and 6 with .mp3/.mp4 play; type 1 and 6 with .pdf go to ACTION_VIEW; others toast. */
	@Test
	public void openDispatchesByTypeAndExtension() throws Exception {
		assertEquals("At the market", detail(opened("At the market")).getTitle());
		assertEquals("Podcast 1", detail(opened("Podcast 1")).getTitle());
		Intent view = opened("Study guide");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8080/media/guide.pdf", view.getDataString());
		// For this item, opened returns the view intent, and only its data URL is compared.
		assertEquals("http://127.0.0.1:8080/courses", opened("Course site").getDataString());

		longPress("Word list", 1);
		waitUntil(() -> mApp.getString(R.string.error_media_type_unknown).equals(ShadowToast.getTextOfLatestToast()));
		// Word list falls outside the dispatch rules, so it only toasts and starts nothing.
		assertNull(shadowOf(mPager).peekNextStartedActivity());
	}

	@Test
	public void shareToOtherApps() throws Exception {
		longPress("Greetings", 0);
		// Share list position 1 is other apps; the send intent is wrapped in a chooser and
		// unwrapped from EXTRA_INTENT.
		pickFromList(1);
		Intent chooser = waitStarted(mPager);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Greetings", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the description, a blank line, then the URL.
		assertEquals("Saying hello\n\nhttp://127.0.0.1:8080/media/greetings.mp4", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Video and audio go as their WeChat objects, anything else as a web page; 0 timeline, 1 contact. */
	@Test
	public void shareToWeChatByType() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×4 PNG served on its own route gives every item a loadable thumbnail, so each WeChat
		// message can carry thumbData.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.route("img/t.png", r -> new BackendServer.Reply(200, png.toByteArray(), "image/png"));
		for (JsonElement c : server.data("media").getAsJsonArray("categories"))
			for (JsonElement m : c.getAsJsonObject().getAsJsonArray("items"))
				m.getAsJsonObject().addProperty("thumbnail", server.getUrl() + "index.php/api/img/t.png");

		String[] titles = {"Greetings", "At the market", "Study guide"};
		for (int k = 0; k < 3; k++) {
			final int sent = k + 1;
			longPress(titles[k], 0);
			pickFromList(0);
			// The first list picks WeChat (0); the second picks the scene, 1 (contact) for the
			// audio item and 0 (timeline) otherwise, matching the scene asserts below.
			pickFromList(k == 1 ? 1 : 0);
			// sent is the number of requests expected so far, 1 then 2 then 3, so each share
			// completes before the next begins.
			waitUntil(() -> WXAPIFactory.getSentRequests().size() == sent);
		}
		SendMessageToWX.Req video = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(0);
		assertEquals("http://127.0.0.1:8080/media/greetings.mp4", ((WXVideoObject) video.message.mediaObject).videoUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, video.scene);
		// The transaction id starts with the media kind, here video.
		assertTrue(video.transaction.startsWith("video"));
		assertNotNull(video.message.thumbData);
		SendMessageToWX.Req music = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(1);
		assertEquals("http://127.0.0.1:8080/media/market.mp3", ((WXMusicObject) music.message.mediaObject).musicUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, music.scene);
		SendMessageToWX.Req page = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(2);
		assertEquals("http://127.0.0.1:8080/media/guide.pdf", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
		assertEquals("Study guide", page.message.title);
	}

	@Test
	public void playerShowsProgressUntilPreparedAndClosesOnError() throws Exception {
		// A space in the item's URL checks that the player receives it percent-encoded as %20.
		server.data("media").getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("items").get(0)
				.getAsJsonObject().addProperty("url", "http://127.0.0.1:8080/media/my greetings.mp4");
		Intent i = new Intent(mApp, ActivityMediaDetail.class).putExtra(ActivityMediaDetail.EXTRA_MEDIA_DETAIL,
				MediaItem.ParseMediaDetail(get("media/detail?id=1")));
		ActivityMediaDetail a = Robolectric.buildActivity(ActivityMediaDetail.class, i).setup().get();
		VideoView video = (VideoView) a.findViewById(R.id.videoView);
		View progress = a.findViewById(R.id.progressMedia);
		assertEquals("http://127.0.0.1:8080/media/my%20greetings.mp4", shadowOf(video).getVideoURIString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.flAudioVideo).getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// A real VideoView hands its controller the player once it opens it; Robolectric's never opens one.
		((MediaController) ReflectionHelpers.getField(a, "mc")).setMediaPlayer(video);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Firing the prepared listener must hide the progress view, which stays visible until
		// then.
		assertEquals(View.GONE, progress.getVisibility());

		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Error while playing.", ShadowToast.getTextOfLatestToast());
		// A player error must toast and finish the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void documentShowsInViewerUntilLoaded() throws Exception {
		// The URL gets a query containing & and =, so the viewer check proves the whole document
		// URL is encoded into a single url parameter.
		server.data("media").getAsJsonArray("categories").get(2).getAsJsonObject().getAsJsonArray("items").get(1)
				.getAsJsonObject().addProperty("url", "http://127.0.0.1:8080/courses?page=2&token=t");
		Intent i = new Intent(mApp, ActivityMediaDetail.class).putExtra(ActivityMediaDetail.EXTRA_MEDIA_DETAIL,
				MediaItem.ParseMediaDetail(get("media/detail?id=8")));
		ActivityMediaDetail a = Robolectric.buildActivity(ActivityMediaDetail.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.wvPdfViewer);
		assertEquals(View.GONE, a.findViewById(R.id.flAudioVideo).getVisibility());
		// Worked encoding: ':' becomes %3A, '/' %2F, '?' %3F, '=' %3D and '&' %26, so the
		// document's own query cannot split the viewer's query.
		assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2F127.0.0.1%3A8080%2Fcourses%3Fpage%3D2%26token%3Dt", shadowOf(web).getLastLoadedUrl());
		// Only the finished page load hides the progress view.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.progressMedia).getVisibility());

		a.findViewById(R.id.header_right_menu1).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The header share sends the raw, unencoded URL, unlike the viewer.
		assertEquals("The course web site\n\nhttp://127.0.0.1:8080/courses?page=2&token=t", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void offlineUnknownAndServerDown() throws Exception {
		// With network -1, opening shows the no-internet dialog, which is dismissed with its OK
		// button.
		network(-1);
		longPress("Greetings", 1);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		clickDialogOk(mApp.getString(R.string.error_no_internet));
		network(ConnectivityManager.TYPE_WIFI);

		// Changing the item's id to 99 makes its detail request fail, which the app reports with
		// the server-not-found toast.
		server.data("media").getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("items").get(0)
				.getAsJsonObject().addProperty("id", "99");
		longPress("Greetings", 1);
		waitUntil(() -> mApp.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));

		// The toast history is reset so the next wait cannot match the identical toast from the
		// step above.
		ShadowToast.reset();
		server.stop();
		longPress("Numbers", 0);
		waitUntil(() -> mApp.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		// With the server down, sharing also only toasts and starts nothing.
		assertNull(shadowOf(mPager).peekNextStartedActivity());
	}
}
