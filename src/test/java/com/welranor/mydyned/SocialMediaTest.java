/*
 * Drives the social media screens under Robolectric with group data fetched from the backend test
 * server and parsed by SocialMedia.ParseSocialMediaList. The helpers pass either the whole list or
 * one group as an intent extra and build the activity through setup. Tests then check cards,
 * colours and icons by position. They follow clicks to the intent that was started and build the
 * next screen from that captured intent. One test appends a group to the server data before
 * fetching, so the server must be changed before groups() runs.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welranor.mydyned.model.SocialMedia;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Social media groups, links, tabs and the web page screen, against the backend stand-in. */
public class SocialMediaTest extends BackendTest {

	/**
	 * Fetches and parses again on every call, so a group appended to the server data beforehand
	 * appears at the end of the returned list.
	 */
	private ArrayList<SocialMedia> groups() throws Exception {
		return SocialMedia.ParseSocialMediaList(NewsTest.fetch(server, "social_media/list"));
	}

	private ActivitySocialMedia openGroups() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySocialMedia.class);
		i.putExtra(ActivitySocialMedia.EXTRA_SOCIAL_MEDIA_LIST, groups());
		return Robolectric.buildActivity(ActivitySocialMedia.class, i).setup().get();
	}

	private ActivitySocialMediaItem openGroup(int aIndex) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySocialMediaItem.class);
		i.putExtra(ActivitySocialMediaItem.EXTRA_SOCIAL_MEDIA_ITEM, groups().get(aIndex));
		return Robolectric.buildActivity(ActivitySocialMediaItem.class, i).setup().get();
	}

	/** The cards of the group list. */
	private static ViewGroup cards(ActivitySocialMedia aActivity) {
		// The first child of flSocialMedia holds one card per group, in list order. Each card's
		// own first child carries the coloured background.
		return (ViewGroup) ((ViewGroup) aActivity.findViewById(R.id.flSocialMedia)).getChildAt(0);
	}

	@Test
	public void groupCardOpensItsLinks() throws Exception {
		ActivitySocialMedia act = openGroups();
		// The server data holds five groups, and index 1 is Twitter.
		assertEquals(5, cards(act).getChildCount());
		cards(act).getChildAt(1).performClick();
		// Advances the main looper by 500 ms so work the click posted with a delay has run before
		// the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivitySocialMediaItem.class.getName(), next.getComponent().getClassName());
		SocialMedia group = (SocialMedia) next.getSerializableExtra(ActivitySocialMediaItem.EXTRA_SOCIAL_MEDIA_ITEM);
		assertEquals("Twitter", group.getTitle());
		assertEquals("@welranor", group.getListItem().get(0).getShortcut());
	}

	@Test
	public void titleChoosesColourAndIcon() throws Exception {
		ViewGroup cards = cards(openGroups());
		// The arrays line up by index with the cards: Facebook, Twitter, Weibo, WeChat, then a
		// group that gets the default colour and icon.
		int[] colours = { 0xFF2E4BA0, 0xFF00ACED, 0xFFED761E, 0xFF5FA42C, 0xFFFF355B };
		int[] icons = { R.drawable.icon_soc_fb, R.drawable.icon_soc_twitter, R.drawable.icon_soc_weibo,
				R.drawable.icon_soc_wechat, R.drawable.icon_soc_default };
		for (int i = 0; i < colours.length; i++) {
			View card = ((ViewGroup) cards.getChildAt(i)).getChildAt(0);
			// The card background is a GradientDrawable. Its colour is a state list, and the
			// default colour is what gets compared.
			assertEquals(colours[i], ((GradientDrawable) card.getBackground()).getColor().getDefaultColor());
			// getCreatedFromResId gives the resource id the icon drawable was loaded from.
			assertEquals(icons[i], shadowOf(((ImageView) card.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
		}
		// Group 3 is WeChat. Its item screen repeats the card colour behind the title and shows
		// the imgWeChat image, which stays GONE for Facebook.
		ActivitySocialMediaItem weChat = openGroup(3);
		assertEquals(0xFF5FA42C, ((ColorDrawable) weChat.findViewById(R.id.txtSocMedTitle).getBackground()).getColor());
		assertEquals(View.VISIBLE, weChat.findViewById(R.id.imgWeChat).getVisibility());
	}

	@Test
	public void linkOpensInWebView() throws Exception {
		ActivitySocialMediaItem act = openGroup(0);
		// For Facebook the single-item layout is hidden and the list of links is shown instead.
		assertEquals(View.GONE, act.findViewById(R.id.llSocMedItem).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.llSocMedSubItem).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.imgWeChat).getVisibility());
		assertEquals("Facebook", ((TextView) act.findViewById(R.id.txtSocMedTitle)).getText().toString());
		assertEquals(0xFF2E4BA0, ((ColorDrawable) act.findViewById(R.id.txtSocMedTitle).getBackground()).getColor());
		ListView lv = (ListView) act.findViewById(R.id.lvSocMedSubItem);
		NewsTest.clickRow(lv, 1);
		// Row 1 is the second link. Its text later becomes the web screen's header.
		assertEquals("MyDynEd on Facebook", ((TextView) lv.getChildAt(1)).getText().toString());
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityWebView.class.getName(), next.getComponent().getClassName());

		// Building the web screen from the captured intent carries over the same extras that the
		// click put in.
		ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, next).setup().get();
		assertEquals("MyDynEd on Facebook", ((TextView) web.findViewById(R.id.header_title)).getText().toString());
		assertEquals("http://127.0.0.1:8080/fb/mydyned", shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the queued looper work has run, a dialog is left showing on the web screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pagerShowsATabAndPagePerLink() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPagerSocMed.class);
		i.putExtra(ActivityPagerSocMed.EXTRA_SOCIAL_MEDIA, groups().get(0));
		ActivityPagerSocMed act = Robolectric.buildActivity(ActivityPagerSocMed.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Facebook", ((TextView) act.findViewById(R.id.header_title)).getText().toString());
		// The tabs view's first child holds one tab view per link; the Facebook group has two
		// links.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) act.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("MyDynEd", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// Clicking the second tab must move the pager to page 1.
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		// The second fragment is taken as page 1, and its web view must have loaded that link's
		// URL.
		WebView page = (WebView) act.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.wvSocialMedia);
		assertEquals("http://127.0.0.1:8080/fb/mydyned", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pagerOfAGroupWithoutLinksSaysTheListIsEmpty() throws Exception {
		// A group with a title and an empty items array, appended to the server's groups so that
		// it becomes index 5.
		JsonObject empty = new JsonObject();
		empty.addProperty("title", "Blog");
		empty.add("items", new JsonArray());
		server.data("social").getAsJsonArray("groups").add(empty);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPagerSocMed.class);
		i.putExtra(ActivityPagerSocMed.EXTRA_SOCIAL_MEDIA, groups().get(5));
		ActivityPagerSocMed act = Robolectric.buildActivity(ActivityPagerSocMed.class, i).setup().get();
		TextView msg = (TextView) act.findViewById(R.id.txtMessage);
		assertEquals(act.getString(R.string.label_empty_list), msg.getText().toString());
		// isShown is true only when the message and all its ancestors are visible.
		assertTrue(msg.isShown());
	}
}
