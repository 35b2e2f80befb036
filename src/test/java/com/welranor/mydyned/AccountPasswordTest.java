/*
 * Tests the change-password screen against the fake server. It covers a wrong old password, and a
 * successful change confirmed by signing in again through the sign-in screen with the old and then
 * the new password. It also covers the field checks in their order, and the stopped-server and
 * offline paths. Each test builds a fresh screen with its three fields filled, after signIn has
 * stored a member session.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** ActivityChangePassword, as the profile's Change Password link opens it (AccountProfileTest). */
public class AccountPasswordTest extends AccountBaseTest {

	private ActivityChangePassword screen(String aOld, String aNew, String aConfirm) {
		ActivityChangePassword cp = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
		type(cp, R.id.edtOldPassword, aOld);
		type(cp, R.id.edtNewPassword, aNew);
		type(cp, R.id.edtConfirmPassword, aConfirm);
		return cp;
	}

	/** Signs in through the sign-in screen; true when it got through. */
	private boolean signsIn(String aPassword) throws Exception {
		// Clears the logged-in flag first; otherwise the sign-in screen would finish at once and
		// open home, which would look like success.
		prefs().setLoggedIn(false);
		final ActivitySignIn si = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		type(si, R.id.editEmail, MEMBER);
		type(si, R.id.editPassword, aPassword);
		ShadowToast.reset();
		tap(si.findViewById(R.id.btnSignIn));
		// The wait ends on the first outcome: finishing on success, or a toast on failure. The
		// toast reset above keeps an older toast from ending it early.
		waitUntil(() -> si.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return si.isFinishing();
	}

	@Test
	public void changePasswordThenOnlyTheNewOneSignsIn() throws Exception {
		signIn(MEMBER);
		ActivityChangePassword cp = screen("wrong", "n3w", "n3w");
		tap(cp.findViewById(R.id.txtChangePassowrd));
		// The server's rejection arrives as a message dialog; OK dismisses it and keeps the screen
		// open.
		assertEquals("The old password is wrong.", dialogMessage());
		dialogButton(R.id.dialog_button_ok);
		assertFalse(cp.isFinishing());

		// This is the seed password, which changePasswordValidation shows the server still holds.
		type(cp, R.id.edtOldPassword, "secret1");
		tap(cp.findViewById(R.id.txtChangePassowrd));
		assertEquals("Your password has been changed.", dialogMessage());
		dialogButton(R.id.dialog_button_ok);
		assertTrue(cp.isFinishing());

		assertFalse(signsIn("secret1"));
		assertTrue(signsIn("n3w"));
	}

	@Test
	public void changePasswordValidation() throws Exception {
		signIn(MEMBER);
		// A blank old password counts as empty. Each check fires only once the earlier fields
		// pass.
		ActivityChangePassword cp = screen(" ", "a", "a");
		View submit = cp.findViewById(R.id.txtChangePassowrd);
		tapToasts(submit, cp.getString(R.string.error_validation_empty_password_old));
		type(cp, R.id.edtOldPassword, "secret1");
		type(cp, R.id.edtNewPassword, "");
		tapToasts(submit, cp.getString(R.string.error_validation_empty_password_new));
		type(cp, R.id.edtNewPassword, "abc");
		type(cp, R.id.edtConfirmPassword, " ");
		tapToasts(submit, cp.getString(R.string.error_validation_empty_password_confirm));
		// A blank confirmation counts as empty, but "abc " with its trailing space differs from
		// "abc", which gives the mismatch message.
		type(cp, R.id.edtConfirmPassword, "abc ");
		tapToasts(submit, cp.getString(R.string.error_validation_unmatch_password));
		assertEquals("secret1", server.users.get(MEMBER).get("password").getAsString());
	}

	@Test
	public void changePasswordServerDownThenOffline() throws Exception {
		signIn(MEMBER);
		ActivityChangePassword cp = screen("secret1", "n3w", "n3w");
		// With the server stopped but a network present, the failure is a toast. Going offline
		// afterwards gives a dialog even though the server is also down, so connectivity is
		// checked before any request.
		server.stop();
		tap(cp.findViewById(R.id.txtChangePassowrd));
		assertEquals(cp.getString(R.string.error_server_not_found), waitToast());
		offline();
		tap(cp.findViewById(R.id.txtChangePassowrd));
		assertEquals(cp.getString(R.string.error_no_internet), dialogMessage());
	}
}
