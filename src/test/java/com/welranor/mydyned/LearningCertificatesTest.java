/*
 * Checks the certificate screens against the stub backend for a school member and a staff account.
 * certReply fetches getCertAcc with the stored app key, and open picks the plain or Plus screen
 * from the reply's type, then idles the main looper so the module strips fill. The helpers read
 * the view tree directly: strip digs two levels into a level panel, popup reads the private popup
 * by reflection, toggle clicks a level button and idles, and tap sends a raw touch pair. signIn
 * must run before certReply, because the server maps the app key to the user whose data it
 * returns.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LearningCertificatesTest extends BackendTest {
	private Context app;

	/**
	 * This runs before every test, so each test starts as the school member; tests that need the
	 * staff account call signIn again, which overwrites the stored key.
	 */
	@Before
	public void signIn() {
		app = RuntimeEnvironment.getApplication();
		signIn("member@school.example");
	}

	private void signIn(String aEmail) {
		JsonObject user = new JsonObject();
		user.addProperty("email", aEmail);
		server.users.put(aEmail, user);
		// The key is derived from the email, so each user gets a distinct key, and the server's
		// key map routes getCertAcc to that user's data.
		server.appKeys.put("key-" + aEmail, aEmail);
		PreferencesUtil.getInstance(app).setLoggedIn(true);
		PreferencesUtil.getInstance(app).setAppKey("key-" + aEmail);
	}

	/** The getCertAcc reply for the stored app key, fetched as the certificate tile does. */
	private String certReply() throws Exception {
		final String[] body = { null };
		NHttpTask task = new NHttpTask(app, new AsyncHttpTask.MObserver() {
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				body[0] = new String(aResponse.Content());
			}

			public void OnCancelled(AsyncHttpTask aTask) {
			}
		});
		// The key is read back from preferences, so a test that stores another key, as the failure
		// test does, gets that key's reply.
		task.addPostParam("app_key", PreferencesUtil.getInstance(app).getAppKey());
		task.getCertAcc();
		waitUntil(() -> body[0] != null);
		return body[0];
	}

	/** Opens the screen the tile opens for a reply: type 2 → Plus, with the raw reply as extra. */
	private Activity open(String aReply) throws Exception {
		// Any type other than 2, including the member's type 1, opens the plain
		// ActivityCertificates.
		Class<? extends Activity> c = new JSONObject(aReply).getInt("type") == 2 ? ActivityCertificatesPlus.class : ActivityCertificates.class;
		Activity a = Robolectric.buildActivity(c, new Intent(app, c).putExtra(ActivityCertificates.EXTRA_CERT_LIST, aReply)).setup().get();
		// Idling lets any work the screen posted during setup run before the test inspects its
		// views.
		idle(100);
		return a;
	}

	private static void idle(int aMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(aMs));
	}

	/** Title and number of the certificate popup that is showing, or null. */
	private static String popup(Activity a) {
		// The popup is a private field read by reflection, so renaming mPopupWindow breaks this
		// helper; an unset popup and a dismissed popup both yield null, which the tests treat as
		// closed.
		PopupWindow w = ReflectionHelpers.getField(a, "mPopupWindow");
		if (w == null || !w.isShowing())
			return null;
		View v = w.getContentView();
		// Title and percent are joined by one space, e.g. "Level A1" and "72%" give "Level A1
		// 72%".
		return ((TextView) v.findViewById(R.id.dialog_cert_title)).getText() + " " + ((TextView) v.findViewById(R.id.dialog_cert_percent)).getText();
	}

	/** The module views of a level's strip. */
	private static ViewGroup strip(Activity a, int aPanel) {
		// Each level panel holds a container as child 0, whose own child 0 is the row of module
		// views; changing either level of that layout breaks every count below.
		ViewGroup list = (ViewGroup) ((ViewGroup) a.findViewById(aPanel)).getChildAt(0);
		return (ViewGroup) list.getChildAt(0);
	}

	private static Activity toggle(Activity a, int aButton) {
		a.findViewById(aButton).performClick();
		// 500 ms lets the level's open or close and its popup settle before the next assertion.
		idle(500);
		return a;
	}

	private static int dot(View aImage) {
		// Drawables are compared by the resource id they were created from, which the Robolectric
		// shadow records.
		return shadowOf(((ImageView) aImage).getDrawable()).getCreatedFromResId();
	}

	/** A finger tap in the middle of the view. */
	private static void tap(View v) {
		// Both events share down time t and the up comes 50 ms later, so the view's touch handling
		// sees a short tap; unlike performClick, this goes through dispatchTouchEvent.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	@Test
	public void accUserGetsSixLevelsWithTheirModules() throws Exception {
		String reply = certReply();
		assertEquals(1, new JSONObject(reply).getInt("type"));
		Activity a = open(reply);
		assertTrue(a instanceof ActivityCertificates);
		int[] panels = { R.id.llA1, R.id.llA2, R.id.llB1, R.id.llB2, R.id.llC1, R.id.llC2 };
		// The member's data gives six modules under A1, two under A2 and none above.
		int[] counts = { 6, 2, 0, 0, 0, 0 };
		for (int i = 0; i < panels.length; i++)
			assertEquals(counts[i], strip(a, panels[i]).getChildCount());
		assertEquals("L4", ((TextView) strip(a, R.id.llA2).getChildAt(1).findViewById(R.id.txtModuleLabel)).getText());
	}

	@Test
	public void plusUserGetsTenLevelsInOrder() throws Exception {
		signIn("staff@welranor.com");
		Activity a = open(certReply());
		assertTrue(a instanceof ActivityCertificatesPlus);
		// The Plus screen adds a plus level after each of A1 to B2, giving ten panels; only A1 and
		// A1+ hold a module.
		int[] panels = { R.id.llA1, R.id.llA1plus, R.id.llA2, R.id.llA2plus, R.id.llB1, R.id.llB1plus, R.id.llB2, R.id.llB2plus, R.id.llC1, R.id.llC2 };
		for (int i = 0; i < panels.length; i++)
			assertEquals(i < 2 ? 1 : 0, strip(a, panels[i]).getChildCount());
		assertEquals("NDE3", ((TextView) strip(a, R.id.llA1plus).getChildAt(0).findViewById(R.id.txtModuleLabel)).getText());
		toggle(a, R.id.btnCertA1plus);
		assertEquals("Level A1+ 64%", popup(a));
		// Opening A1 while A1+ is open closes A1+, the one-level-at-a-time rule that the next test
		// checks on the plain screen.
		toggle(a, R.id.btnCertA1);
		assertEquals(View.GONE, a.findViewById(R.id.llA1plus).getVisibility());
		strip(a, R.id.llA1).getChildAt(0).performClick();
		// A mastery module shows its score as a bare number, 100, not as a percent.
		assertEquals("Mastery Test 1 100", popup(a));
	}

	@Test
	public void levelButtonsOpenOneLevelAtATime() throws Exception {
		Activity a = toggle(open(certReply()), R.id.btnCertA1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llA1).getVisibility());
		assertEquals("Level A1 72%", popup(a));
		toggle(a, R.id.btnCertA2);
		assertEquals(View.GONE, a.findViewById(R.id.llA1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llA2).getVisibility());
		assertEquals("Level A2 30%", popup(a));
		toggle(a, R.id.btnCertA2);
		assertEquals(View.GONE, a.findViewById(R.id.llA2).getVisibility());
		assertNull(popup(a));
	}

	@Test
	public void levelTappedAgainBeforeItsPopupOpensClosesOnBothScreens() throws Exception {
		for (String user : new String[] { "member@school.example", "staff@welranor.com" }) {
			signIn(user);
			Activity a = open(certReply());
			// This click is not idled, so the toggle's click arrives before the first click's
			// popup could open; the level must still end up closed.
			a.findViewById(R.id.btnCertA1).performClick();
			toggle(a, R.id.btnCertA1);
			assertEquals(View.GONE, a.findViewById(R.id.llA1).getVisibility());
		}
	}

	@Test
	public void rotationRefillsTheModuleListsOnBothScreens() throws Exception {
		Activity a = open(certReply());
		// Calling onConfigurationChanged with the unchanged configuration makes the screen rebuild
		// its lists; the counts must equal the first fill, not double it.
		a.onConfigurationChanged(a.getResources().getConfiguration());
		assertEquals(6, strip(a, R.id.llA1).getChildCount());
		signIn("staff@welranor.com");
		a = open(certReply());
		a.onConfigurationChanged(a.getResources().getConfiguration());
		assertEquals(1, strip(a, R.id.llA1plus).getChildCount());
		// listContent is private and read by reflection; ten entries means one per Plus level
		// after the rebuild.
		assertEquals(10, ((List<?>) ReflectionHelpers.getField(a, "listContent")).size());
		assertEquals("Level A1+ 64%", popup(toggle(a, R.id.btnCertA1plus)));
	}

	@Test
	public void moduleTapShowsPercentOrMasteryScoreAndSecondTapCloses() throws Exception {
		Activity a = toggle(open(certReply()), R.id.btnCertA1);
		ViewGroup modules = strip(a, R.id.llA1);
		modules.getChildAt(0).performClick();
		assertEquals("Lesson 1: Greetings 85%", popup(a));
		modules.getChildAt(0).performClick();
		assertNull(popup(a));
		// Index 4 is a mastery module showing the bare score 88, while index 5 shows 0% with a
		// percent sign.
		modules.getChildAt(4).performClick();
		assertEquals("Mastery Test 1 88", popup(a));
		modules.getChildAt(5).performClick();
		assertEquals("Mastery Test 2 0%", popup(a));
		// an NDE lesson without sub-lessons gets no circle menu: a plain module popup
		modules.getChildAt(3).performClick();
		assertEquals("New Dynamic English 2 90%", popup(a));
	}

	@Test
	public void moduleDotsFollowTypeAndProgress() throws Exception {
		Activity a = open(certReply());
		// Indexes 0 to 5 are A1's six modules and 6 to 7 are A2's two; i % 6 maps 6 and 7 back to
		// children 0 and 1 of A2.
		int[] dots = { R.drawable.dot3, R.drawable.dot2, R.drawable.dot_nde2, R.drawable.dot_nde3, R.drawable.dot_mastery2,
				R.drawable.dot_mastery1, R.drawable.dot1, R.drawable.dot2 };
		for (int i = 0; i < dots.length; i++)
			assertEquals("module " + i, dots[i], dot(strip(a, i < 6 ? R.id.llA1 : R.id.llA2).getChildAt(i % 6).findViewById(R.id.imgModule)));
	}

	@Test
	public void ndeModuleOpensSubLessonsWhoseTapShowsTheirPercent() throws Exception {
		Activity a = toggle(open(certReply()), R.id.btnCertA1);
		// menus is private; there is exactly one circle menu because only A1's module at index 2
		// is an NDE lesson with sub-lessons.
		List<FloatingActionMenu> menus = ReflectionHelpers.getField(a, "menus");
		assertEquals(1, menus.size());
		strip(a, R.id.llA1).getChildAt(2).performClick();
		idle(500);
		FloatingActionMenu menu = menus.get(0);
		assertTrue(menu.isOpen());
		// four level-2 lessons; white text from 80, big dot above 80, small above 1
		String[] labels = { "95%", "80%", "20%", "0%" };
		int[] colors = { Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK };
		// Worked thresholds: 95 gets white text and the big dot, 80 gets white text but only the
		// small dot, 20 gets black text and the small dot, and 0 falls to dot1.
		int[] dots = { R.drawable.dot_ndesub2, R.drawable.dot_ndesub1, R.drawable.dot_ndesub1, R.drawable.dot1 };
		assertEquals(4, menu.getSubActionItems().size());
		for (int i = 0; i < 4; i++) {
			View item = ((ViewGroup) menu.getSubActionItems().get(i).view).getChildAt(0);
			TextView label = (TextView) item.findViewById(R.id.txtSubLessonLabel);
			assertEquals(labels[i], label.getText().toString());
			assertEquals(colors[i], label.getCurrentTextColor());
			assertEquals(dots[i], dot(item.findViewById(R.id.imgSubLesson)));
		}
		tap(menu.getSubActionItems().get(0).view);
		assertEquals("Unit 1 95%", popup(a));
		// A second tap on the same sub-lesson closes its popup, the same toggle rule as for module
		// taps.
		tap(menu.getSubActionItems().get(0).view);
		assertNull(popup(a));
	}

	@Test
	public void infoButtonShowsCertInfoUntilOk() throws Exception {
		Activity a = open(certReply());
		a.findViewById(R.id.header_right_menu1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.popUpButtonOK).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void withoutExtraTheScreenFetchesOrReportsFailure() throws Exception {
		// Built without the extra, the screen fetches the reply itself; the wait ends once its
		// layout exists, and A1's six modules show the fetch reached the member's data.
		Activity a = Robolectric.buildActivity(ActivityCertificates.class).setup().get();
		waitUntil(() -> a.findViewById(R.id.llA1) != null);
		assertEquals(6, strip(a, R.id.llA1).getChildCount());

		// An app key the server does not know gets a reply with status false and a non-empty
		// error.
		PreferencesUtil.getInstance(app).setAppKey("unknown");
		JSONObject refused = new JSONObject(certReply());
		assertFalse(refused.getBoolean("status"));
		assertTrue(refused.getString("error").length() > 0);

		// With the server stopped, the Plus screen, also built without an extra and so fetching,
		// must toast the server-not-found message.
		server.stop();
		Robolectric.buildActivity(ActivityCertificatesPlus.class).setup();
		waitUntil(() -> app.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen reports no internet, a different toast from the
		// server-down case.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ActivityCertificates.class).setup();
		waitUntil(() -> app.getString(R.string.error_no_internet).equals(ShadowToast.getTextOfLatestToast()));
	}
}
