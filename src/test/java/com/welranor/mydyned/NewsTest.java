/*
 * Covers the news screens. The list is filled from the news/list response, tapping a row fetches
 * that item and starts the detail screen, and the detail's share menu sends either a chooser
 * intent to other apps or a WeChat request. Share choices go through the latest dialog's list:
 * item 1 means other apps, while item 0 and then item 0 again means the WeChat timeline.
 * NewsEventsTest also uses the static helpers here, so changing them affects both classes.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.welranor.backend.BackendServer;
import com.welranor.mydyned.model.News;
import com.welranor.mydyned.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News list, detail and sharing, against the backend stand-in. */
public class NewsTest extends BackendTest {

	/** The body of a GET on the stand-in, as the home tile receives it. */
	static String fetch(BackendServer aServer, String aPath) throws Exception {
		// Joins the server url, index.php/api/ and aPath, reads the whole body and decodes it as
		// UTF-8. Try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(aServer.getUrl() + "index.php/api/" + aPath).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Serves a small PNG from the stand-in and makes it the image of the item at aIndex. */
	static void servePicture(BackendServer aServer, String aKind, int aIndex) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Compresses a blank 200 by 100 bitmap to PNG once; every request for test/picture.png is
		// then answered with those same bytes.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		aServer.route("test/picture.png", r -> new BackendServer.Reply(200, png.toByteArray(), "image/png"));
		// Points the chosen item's image at that route, so code that downloads the image gets a
		// PNG it can decode.
		aServer.data("news").getAsJsonArray(aKind).get(aIndex).getAsJsonObject()
				.addProperty("image", aServer.getUrl() + "index.php/api/test/picture.png");
	}

	/** Clicks the row at aPos of a laid-out list. */
	static void clickRow(ListView aList, int aPos) {
		// Idles first so the list has laid out its children; getChildAt(aPos) returns null for a
		// row that is not drawn. The position is also passed as the row id.
		shadowOf(Looper.getMainLooper()).idle();
		aList.performItemClick(aList.getChildAt(aPos), aPos, aPos);
	}

	/**
	 * Acts on the list in the newest dialog, so the next call sees whatever dialog this pick
	 * opened.
	 */
	static void pickListItem(int aPos) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(aPos), aPos, aPos);
	}

	private ActivityNews openList() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityNews.class);
		i.putExtra(ActivityNews.EXTRA_NEWS, News.ParseNewsList(fetch(server, "news/list")));
		return Robolectric.buildActivity(ActivityNews.class, i).setup().get();
	}

	/** Opens the list, taps row aPos and returns the detail screen it starts. */
	private ActivityNewsDetail openDetail(int aPos) throws Exception {
		final ActivityNews news = openList();
		clickRow((ListView) news.findViewById(R.id.lvNews), aPos);
		final Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the polled intent, since a lambda cannot assign
		// a local variable.
		waitUntil(() -> (next[0] = shadowOf(news).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(ActivityNewsDetail.class, next[0]).setup().get();
	}

	@Test
	public void listShowsNewsWithHeadRowFirst() throws Exception {
		ActivityNews news = openList();
		ListView lv = (ListView) news.findViewById(R.id.lvNews);
		// The adapter count can be checked at once, but the rows exist only after the idle below.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(news.getString(R.string.home_menu_news), ((TextView) news.findViewById(R.id.header_title)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Only the head row has date views; the other rows show a thumbnail a quarter of the
		// screen wide.
		assertNotNull(lv.getChildAt(0).findViewById(R.id.txtDateDay));
		assertEquals("Summer courses", ((TextView) lv.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(AppUtils.GetScreenWidth(news) / 4, lv.getChildAt(1).findViewById(R.id.imgContent).getLayoutParams().width);
	}

	@Test
	public void tapFetchesDetailAndShowsIt() throws Exception {
		// The detail intent carries the fetched item rather than the list entry, so its id and url
		// come from the detail response; the image spans the full screen width.
		ActivityNewsDetail detail = openDetail(1);
		News item = (News) detail.getIntent().getSerializableExtra(ActivityNewsDetail.EXTRA_NEWS_DETAIL);
		assertEquals("2", item.getId());
		assertEquals("http://127.0.0.1:8080/news/2", item.getUrl());
		assertEquals("Summer courses", ((TextView) detail.findViewById(R.id.txtNewsTitle)).getText().toString());
		assertEquals("Sign up for the summer courses.", ((TextView) detail.findViewById(R.id.txtContent)).getText().toString().trim());
		assertEquals(AppUtils.GetScreenWidth(detail), detail.findViewById(R.id.imgContent).getLayoutParams().width);
	}

	@Test
	public void shareToOtherAppsSendsTitleAndUrl() throws Exception {
		ActivityNewsDetail detail = openDetail(0);
		detail.findViewById(R.id.header_right_menu1).performClick();
		// Item 1 of the share dialog starts a chooser that wraps an ACTION_SEND, with the title as
		// subject and the page url as text.
		pickListItem(1);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("New campus opens", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://127.0.0.1:8080/news/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareToWeChatTimelineSendsPageWithThumbnail() throws Exception {
		servePicture(server, "news", 0);
		ActivityNewsDetail detail = openDetail(0);
		detail.findViewById(R.id.header_right_menu1).performClick();
		// Two picks of item 0 select WeChat and then the timeline. The request carries a webpage
		// object with the item url, the title as both title and description, and a thumbnail built
		// from the served picture.
		pickListItem(0);
		pickListItem(0);
		waitUntil(() -> WXAPIFactory.getLastRequest() != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.transaction.startsWith("webpage"));
		assertEquals("New campus opens", req.message.title);
		assertEquals("New campus opens", req.message.description);
		assertEquals("http://127.0.0.1:8080/news/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void weChatShareWithoutPictureSendsNothing() throws Exception {
		// The image url points to a path the server does not serve, so no thumbnail can be made.
		// The test waits until the progress dialog is closed and then expects that no WeChat
		// request was sent.
		server.data("news").getAsJsonArray("news").get(0).getAsJsonObject().addProperty("image", server.getUrl() + "none.png");
		final ActivityNewsDetail detail = openDetail(0);
		detail.findViewById(R.id.header_right_menu1).performClick();
		pickListItem(0);
		pickListItem(0);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(WXAPIFactory.getLastRequest());
	}

	@Test
	public void unknownItemShowsServerErrorAndOpensNothing() throws Exception {
		final ActivityNews news = openList();
		// Removing the third item after the list was built makes its detail fetch fail; only a
		// toast may follow, with no detail screen.
		server.data("news").getAsJsonArray("news").remove(2);
		clickRow((ListView) news.findViewById(R.id.lvNews), 2);
		waitUntil(() -> news.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void offlineShowsNoInternetDialog() throws Exception {
		final ActivityNews news = openList();
		ConnectivityManager cm = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connection is dropped after the list is open, so the tap is what meets the offline
		// check.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickRow((ListView) news.findViewById(R.id.lvNews), 0);
		waitUntil(() -> noInternetShown(news));
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	/**
	 * Used as a polling condition, so it returns false instead of failing when there is no dialog,
	 * the dialog is hidden, or it has no message view. It is true only for a showing dialog whose
	 * message is the no-internet text.
	 */
	static boolean noInternetShown(Activity aActivity) {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView msg = d == null ? null : (TextView) d.findViewById(R.id.dialog_message);
		return msg != null && d.isShowing() && aActivity.getString(R.string.error_no_internet).equals(msg.getText().toString());
	}
}
