/*
 * Exercises the event screens end to end. The list is built from the events/list response. A
 * tapped row makes the list fetch that event and start the detail screen, which can share to
 * WeChat or add the event to the device calendar. The Calendars provider takes the calendar
 * authority so inserts can be read back. Helpers are borrowed from NewsTest (fetch, clickRow,
 * pickListItem, servePicture, noInternetShown), so news and events are driven the same way.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welranor.mydyned.model.Event;
import com.welranor.mydyned.utils.AppUtils;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Event list, detail, sharing and adding to the calendar, against the backend stand-in. */
public class NewsEventsTest extends BackendTest {

	/** A calendar provider with one calendar (id 7) that keeps the last event inserted. */
	static class Calendars extends ContentProvider {
		/**
		 * The values of the last insert; null until the app inserts an event.
		 */
		ContentValues inserted;

		@Override public boolean onCreate() { return true; }
		/**
		 * Answers every query, whatever its projection or selection, with one row whose _ID is 7,
		 * so the app always finds exactly one calendar.
		 */
		@Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { CalendarContract.Calendars._ID });
			c.addRow(new Object[] { 7L });
			return c;
		}
		/**
		 * Keeps the values for the assertions and returns the uri with 1 appended, so the insert
		 * reports success.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			return Uri.withAppendedPath(uri, "1");
		}
		/**
		 * The remaining operations do nothing; the tests use only query and insert.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String sel, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }
	}

	/**
	 * Passes the parsed list as an intent extra, so the activity shows rows without making a
	 * request of its own. Changes to server data made before this call are reflected in the rows.
	 */
	private ActivityEvents openList() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityEvents.class);
		i.putExtra(ActivityEvents.EXTRA_EVENTS, Event.ParseEventList(NewsTest.fetch(server, "events/list")));
		return Robolectric.buildActivity(ActivityEvents.class, i).setup().get();
	}

	private ActivityEventsDetail openDetail(int aPos) throws Exception {
		final ActivityEvents events = openList();
		NewsTest.clickRow((ListView) events.findViewById(R.id.lvEvents), aPos);
		// A one-element array lets the lambda keep the intent it polls for, since a lambda cannot
		// assign a local variable.
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(events).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(ActivityEventsDetail.class, next[0]).setup().get();
	}

	private static String text(View aRow, int aId) {
		return ((TextView) aRow.findViewById(aId)).getText().toString();
	}

	@Test
	public void listHeadRowShowsStartDayAndMonth() throws Exception {
		ActivityEvents events = openList();
		ListView lv = (ListView) events.findViewById(R.id.lvEvents);
		// Idling lets the ListView lay out its rows; before that, getChildAt returns no row views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, lv.getAdapter().getCount());
		// The first row uses the head layout: the day as two digits, the month as three upper-case
		// letters, and an image one third of the screen height tall.
		View head = lv.getChildAt(0);
		assertEquals("Open day", text(head, R.id.txtTitle));
		assertEquals("07", text(head, R.id.txtDateDay));
		assertEquals("MAR", text(head, R.id.txtDateMonth));
		assertEquals(AppUtils.GetScreenHeight(events) / 3, head.findViewById(R.id.imgContent).getLayoutParams().height);
		View row = lv.getChildAt(1);
		assertEquals("Teachers' workshop", text(row, R.id.txtTitle));
		assertNull(row.findViewById(R.id.txtDateDay));
		// Later rows have no date views and an image a quarter of the screen wide at 4:3. For
		// example, a 1080 px screen gives a width of 270 and a height of 270 * 3 / 4 = 202 in
		// integer arithmetic.
		int w = AppUtils.GetScreenWidth(events) / 4;
		assertEquals(w, row.findViewById(R.id.imgContent).getLayoutParams().width);
		assertEquals(w * 3 / 4, row.findViewById(R.id.imgContent).getLayoutParams().height);
	}

	@Test
	public void badStartDateLeavesDateEmptyButShowsRow() throws Exception {
		// Changed before openList, because openList fetches the list. A start date in another
		// format must still leave the row drawn, with both date fields empty.
		server.data("news").getAsJsonArray("events").get(0).getAsJsonObject().addProperty("start_date", "7 March 2015");
		ListView lv = (ListView) openList().findViewById(R.id.lvEvents);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Open day", text(lv.getChildAt(0), R.id.txtTitle));
		assertEquals("", text(lv.getChildAt(0), R.id.txtDateDay));
		assertEquals("", text(lv.getChildAt(0), R.id.txtDateMonth));
	}

	@Test
	public void tapFetchesDetailAndShowsIt() throws Exception {
		// Row 1 is the second event. Its id and url come from the detail response, and the detail
		// screen's calendar button (menu2) must be visible.
		ActivityEventsDetail detail = openDetail(1);
		Event e = (Event) detail.getIntent().getSerializableExtra(ActivityEventsDetail.EXTRA_EVENTS_DETAIL);
		assertEquals("12", e.getId());
		assertEquals("http://127.0.0.1:8080/events/12", e.getUrl());
		assertEquals(detail.getString(R.string.home_menu_event), text(detail.getWindow().getDecorView(), R.id.header_title));
		assertEquals("Teachers' workshop", text(detail.getWindow().getDecorView(), R.id.txtNewsTitle));
		assertEquals("A day of workshops.", text(detail.getWindow().getDecorView(), R.id.txtContent).trim());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.header_right_menu2).getVisibility());
	}

	@Test
	public void shareToWeChatContactSendsPage() throws Exception {
		// Serving a real picture for event 0 lets the share build a thumbnail. The first pick
		// chooses WeChat, and the second pick, item 1, sends to a chat session instead of the
		// timeline.
		NewsTest.servePicture(server, "events", 0);
		ActivityEventsDetail detail = openDetail(0);
		detail.findViewById(R.id.header_right_menu1).performClick();
		NewsTest.pickListItem(0);
		NewsTest.pickListItem(1);
		// The request is sent only after the picture has been fetched, so this polls for it.
		waitUntil(() -> WXAPIFactory.getLastRequest() != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("Open day", req.message.title);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void addToCalendarInsertsEventAfterConfirm() throws Exception {
		Calendars provider = new Calendars();
		// Routes the app's calendar queries and inserts through the Calendars instance, whose
		// fields the assertions read.
		ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, provider);
		ActivityEventsDetail detail = openDetail(0);
		// The add button only asks for confirmation; nothing is inserted until Yes is pressed.
		detail.findViewById(R.id.header_right_menu2).performClick();
		assertEquals(detail.getString(R.string.label_confirm_add_event_to_calender),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		// Start and end are compared with midnight of the parsed days in the default time zone, so
		// the inserted event must span exactly one whole day; UID_2445 carries the event id.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(7L, (long) provider.inserted.getAsLong(CalendarContract.Events.CALENDAR_ID));
		assertEquals("11", provider.inserted.getAsString(CalendarContract.Events.UID_2445));
		assertEquals("Open day", provider.inserted.getAsString(CalendarContract.Events.TITLE));
		assertEquals("Visit our schools.", provider.inserted.getAsString(CalendarContract.Events.DESCRIPTION).trim());
		assertEquals(day.parse("2015-03-07").getTime(), (long) provider.inserted.getAsLong(CalendarContract.Events.DTSTART));
		assertEquals(day.parse("2015-03-08").getTime(), (long) provider.inserted.getAsLong(CalendarContract.Events.DTEND));
		assertEquals(detail.getString(R.string.success_add_event), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineShowsNoInternetDialog() throws Exception {
		final ActivityEvents events = openList();
		ConnectivityManager cm = (ConnectivityManager) events.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connection is removed after the list is open, so only the tap's connectivity check
		// fails. The no-internet dialog must appear and no detail screen start.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsTest.clickRow((ListView) events.findViewById(R.id.lvEvents), 0);
		waitUntil(() -> NewsTest.noInternetShown(events));
		assertNull(shadowOf(events).getNextStartedActivity());
	}

	@Test
	public void unknownEventShowsServerError() throws Exception {
		final ActivityEvents events = openList();
		// Removes the second event from the backend after the list was built, so the detail fetch
		// for row 1 fails. The result must be a server-not-found toast and no started activity.
		server.data("news").getAsJsonArray("events").remove(1);
		NewsTest.clickRow((ListView) events.findViewById(R.id.lvEvents), 1);
		waitUntil(() -> events.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(events).getNextStartedActivity());
	}
}
