/*
 * Tests the sign-in screen against the fake server. A member's sign-in stores the reply's profile
 * values and opens home. A staff sign-in for a calling activity only finishes. It also covers the
 * field checks, a wrong password, and the stopped-server and offline replies. Further tests cover
 * the back-to-quit dialog, the skip to home when already signed in, the reset-password popup, a
 * blank user reply, and logout from the side menu, which ends the app key. Most tests start with
 * no stored session; those that need one call signIn first.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountSignInTest extends AccountBaseTest {

	private ActivitySignIn signInScreen(String aEmail, String aPassword) {
		ActivitySignIn si = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		type(si, R.id.editEmail, aEmail);
		type(si, R.id.editPassword, aPassword);
		return si;
	}

	@Test
	public void signInStoresProfileAndOpensHome() throws Exception {
		final ActivitySignIn si = signInScreen(MEMBER, "secret1");
		tap(si.findViewById(R.id.btnSignIn));
		waitUntil(() -> si.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(si).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs().isLoggedIn());
		// The stored key is the one the server issued for this email.
		assertEquals(MEMBER, server.appKeys.get(prefs().getAppKey()));
		assertEquals("Mira Member", prefs().getName());
		// Role, title and country come from the server's reply for the seed user. No Pro account
		// was linked, so the Pro id reads "".
		assertEquals("member", prefs().getRoleKey());
		assertEquals("Member", prefs().getRoleTitle());
		assertEquals("ID", prefs().getCountryCode());
		assertEquals("", prefs().getProId());
	}

	@Test
	public void staffSignInForResultGetsStaffRoleAndOnlyFinishes() throws Exception {
		// The spaces around the address are accepted, and the stored role ends up as
		// PreferencesUtil's staff key and title.
		final ActivitySignIn si = signInScreen(" staff@welranor.com ", "staffpass");
		// A calling activity means sign-in was started for a result, so the screen finishes
		// without starting home.
		shadowOf(si).setCallingActivity(new ComponentName(si, ActivityMyRecords.class));
		tap(si.findViewById(R.id.btnSignIn));
		waitUntil(() -> si.isFinishing());
		assertNull(shadowOf(si).getNextStartedActivity());
		assertEquals("welranor_staff", prefs().getRoleKey());
		assertEquals("WelraNor Staff", prefs().getRoleTitle());
	}

	@Test
	public void signInValidationAndWrongPassword() throws Exception {
		ActivitySignIn si = signInScreen(" ", "x");
		tapToasts(si.findViewById(R.id.btnSignIn), si.getString(R.string.error_validation_empty_email));
		type(si, R.id.editEmail, "member@");
		tapToasts(si.findViewById(R.id.btnSignIn), si.getString(R.string.error_validation_invalid_email));
		type(si, R.id.editEmail, MEMBER);
		type(si, R.id.editPassword, "  ");
		tapToasts(si.findViewById(R.id.btnSignIn), si.getString(R.string.error_validation_empty_password));
		// Failed checks never reach the server, so no app key was issued.
		assertTrue(server.appKeys.isEmpty());

		type(si, R.id.editPassword, "wrong");
		ShadowToast.reset();
		tap(si.findViewById(R.id.btnSignIn));
		assertEquals("Wrong email or password.", waitToast());
		// A server rejection shows as a centered toast, and the screen stays open without a
		// session.
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		assertFalse(prefs().isLoggedIn());
		assertFalse(si.isFinishing());
	}

	@Test
	public void signInServerDownThenOffline() throws Exception {
		ActivitySignIn si = signInScreen(MEMBER, "secret1");
		server.stop();
		tap(si.findViewById(R.id.btnSignIn));
		assertEquals(si.getString(R.string.error_server_not_found), waitToast());
		offline();
		tap(si.findViewById(R.id.btnSignIn));
		assertEquals(si.getString(R.string.error_no_internet), dialogMessage());
		assertFalse(prefs().isLoggedIn());
	}

	@Test
	public void loggedInSkipsToHomeAndBackAsksToQuit() throws Exception {
		ActivitySignIn si = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		// Back asks to quit: No keeps the screen, and Yes finishes it.
		si.onBackPressed();
		assertEquals(si.getString(R.string.label_confirm_exit), dialogMessage());
		dialogButton(R.id.dialog_button_no);
		assertFalse(si.isFinishing());
		si.onBackPressed();
		dialogButton(R.id.dialog_button_yes);
		assertTrue(si.isFinishing());

		// With the logged-in flag stored, a new sign-in screen finishes during setup and starts
		// home.
		signIn(MEMBER);
		ActivitySignIn again = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPasswordPopup() throws Exception {
		ActivitySignIn si = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		tap(si.findViewById(R.id.btnForgotPassword));
		Dialog popup = ShadowDialog.getLatestDialog();
		tapToasts(popup.findViewById(R.id.popUpButtonOK), si.getString(R.string.error_validation_empty_email));
		// The popup validates input like the sign-in form. An unknown address gets a toast and
		// leaves the popup open for another try.
		type(popup, "nobody");
		tapToasts(popup.findViewById(R.id.popUpButtonOK), si.getString(R.string.error_validation_invalid_email));
		type(popup, "nobody@school.example");
		ShadowToast.reset();
		tap(popup.findViewById(R.id.popUpButtonOK));
		assertEquals("No account uses this email.", waitToast());
		assertTrue(popup.isShowing());
		type(popup, MEMBER);
		tap(popup.findViewById(R.id.popUpButtonOK));
		// A known address gets a message dialog, and the popup is dismissed.
		assertEquals("A link to reset your password has been sent to " + MEMBER + ".", dialogMessage());
		assertFalse(popup.isShowing());
	}

	@Test
	public void blankUserReplyIsAnIllegalStructure() {
		// A blank reply is reported as an illegal structure.
		assertEquals(com.welranor.mydyned.common.TError.EErrIllegalStructure, new com.welranor.mydyned.model.User().parseFromJson(" "));
	}

	/**
	 * Looks the field up in the popup rather than in the activity, because the activity's form
	 * also has an editEmail field.
	 */
	private static void type(Dialog aPopup, String aEmail) {
		((android.widget.EditText) aPopup.findViewById(R.id.editEmail)).setText(aEmail);
	}

	@Test
	public void logoutFromMenuEndsTheAppKey() throws Exception {
		String key = signIn(MEMBER);
		final ActivityMain main = home();
		tap(menuItem(main, R.string.page_title_logout));
		dialogButton(R.id.dialog_button_yes);
		// Main finishing marks the end of logout; by then the key is gone from the server and the
		// logged-in flag is cleared.
		waitUntil(() -> main.isFinishing());
		assertFalse(server.appKeys.containsKey(key));
		assertFalse(prefs().isLoggedIn());
		Intent next = shadowOf(main).getNextStartedActivity();
		// Other activities may start before sign-in, so started intents are drained until sign-in
		// appears; null means sign-in never started.
		while (next != null && !next.getComponent().getClassName().equals(ActivitySignIn.class.getName()))
			next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
	}
}
