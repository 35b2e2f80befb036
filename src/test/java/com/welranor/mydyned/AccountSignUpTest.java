/*
 * Drives the sign-up screen as a user reaches it, from the sign-in screen's Sign Up button,
 * against the backend set up by the base classes. One test registers a new account and then signs
 * in with it. Another walks the field checks in order, then submits an email the server already
 * holds. The last submits with the server stopped, then with no network. Within a test the same
 * screen instance takes several fills and taps, so each fill rewrites all four fields.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountSignUpTest extends AccountBaseTest {

	/** The sign-up screen as the sign-in screen's Sign Up button opens it. */
	private ActivitySignUp openSignUp() {
		ActivitySignIn si = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		tap(si.findViewById(R.id.btnSignUp));
		// Takes the intent the button started, so the sign-up screen is built from exactly what
		// the app sends.
		Intent i = shadowOf(si).getNextStartedActivity();
		return Robolectric.buildActivity(ActivitySignUp.class, i).setup().get();
	}

	private static void fill(ActivitySignUp aSu, String aName, String aEmail, String aPassword, String aConfirm) {
		type(aSu, R.id.editUserId, aName);
		type(aSu, R.id.editEmail, aEmail);
		type(aSu, R.id.editPassword, aPassword);
		type(aSu, R.id.editPasswordConfirm, aConfirm);
	}

	@Test
	public void registerThenTheNewAccountSignsIn() throws Exception {
		ActivitySignUp su = openSignUp();
		// The confirmation carries a trailing space, yet the account is created: the screen must
		// accept a confirmation that differs from the password only by that space.
		fill(su, "Nina New", "nina@school.example", "pw123", "pw123 ");
		tap(su.findViewById(R.id.btnSignUp));
		assertEquals("Your account has been created. You can sign in now.", dialogMessage());
		dialogButton(R.id.dialog_button_ok);
		assertTrue(su.isFinishing());

		final ActivitySignIn si = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		type(si, R.id.editEmail, "nina@school.example");
		type(si, R.id.editPassword, "pw123");
		tap(si.findViewById(R.id.btnSignIn));
		// Sign-in completes in the background; the screen finishing marks its reply as handled.
		waitUntil(() -> si.isFinishing());
		assertEquals("Nina New", prefs().getName());
		// The stored app key must be one the server issued for this email.
		assertEquals("nina@school.example", server.appKeys.get(prefs().getAppKey()));
	}

	@Test
	public void registerValidationAndTakenEmail() throws Exception {
		ActivitySignUp su = openSignUp();
		View submit = su.findViewById(R.id.btnSignUp);
		// Each fill keeps the earlier fields valid and breaks the next one, so each tap shows
		// exactly one check's toast; a name of only a space counts as empty.
		fill(su, " ", MEMBER, "a", "a");
		tapToasts(submit, su.getString(R.string.error_validation_empty_fullname));
		fill(su, "Mira", "", "a", "a");
		tapToasts(submit, su.getString(R.string.error_validation_empty_email));
		fill(su, "Mira", "mira.school", "a", "a");
		tapToasts(submit, su.getString(R.string.error_validation_invalid_email));
		fill(su, "Mira", MEMBER, " ", " ");
		tapToasts(submit, su.getString(R.string.error_validation_empty_password));
		fill(su, "Mira", MEMBER, "abc", "abd");
		tapToasts(submit, su.getString(R.string.error_validation_unmatch_password));

		fill(su, "Mira", MEMBER, "abc", "abc");
		// Clears the validation toasts so waitToast reports the server's reply and not a leftover
		// toast.
		ShadowToast.reset();
		tap(submit);
		assertEquals("This email is already registered.", waitToast());
		// The refused registration leaves the seed member's password as it was.
		assertEquals("secret1", server.users.get(MEMBER).get("password").getAsString());
	}

	@Test
	public void registerOfflineAndServerDown() throws Exception {
		ActivitySignUp su = openSignUp();
		fill(su, "Nina", "nina@school.example", "pw", "pw");
		// With the network still up, the request is made and fails, which gives a toast.
		server.stop();
		tap(su.findViewById(R.id.btnSignUp));
		assertEquals(su.getString(R.string.error_server_not_found), waitToast());
		// Offline is detected before any request is made, which gives a dialog instead of a toast.
		offline();
		tap(su.findViewById(R.id.btnSignUp));
		assertEquals(su.getString(R.string.error_no_internet), dialogMessage());
	}
}
