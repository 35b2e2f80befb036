/*
 * Tests the Pro sign-in screen as My Records starts it: with an intent carrying parallel lists of
 * server names and ids, plus a page title. A server is chosen through the list picker. A
 * successful link stores the Pro id and the chosen server's id locally and on the fake server,
 * then finishes with RESULT_OK. The tests also cover the input checks in order, a rejected
 * password, and the stopped-server and offline replies.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** ActivitySignInPro, started for a result with the intent My Records sends it. */
public class AccountProLinkTest extends AccountBaseTest {

	private ActivitySignInPro open(String... aNamesThenIds) {
		// The first half of the arguments are names and the second half are their ids, matched by
		// position. ("Pro Asia", "Pro Europe", "pro-asia", "pro-eu") gives n = 2 and pairs Pro
		// Europe with "pro-eu". With no arguments both lists are empty, so no server can be
		// chosen.
		int n = aNamesThenIds.length / 2;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivitySignInPro.class);
		i.putExtra(ActivitySignInPro.EXTRA_LIST_SERVER_NAME, new ArrayList<String>(Arrays.asList(aNamesThenIds).subList(0, n)));
		i.putExtra(ActivitySignInPro.EXTRA_LIST_SERVER_ID, new ArrayList<String>(Arrays.asList(aNamesThenIds).subList(n, 2 * n)));
		i.putExtra(ActivitySignInPro.EXTRA_PAGE_TITLE, "My Records");
		// Signs in before the screen is built, so the screen starts with a member session.
		signIn(MEMBER);
		return Robolectric.buildActivity(ActivitySignInPro.class, i).setup().get();
	}

	private static void fill(Activity aSp, String aId, String aPass) {
		type(aSp, R.id.edtProId, aId);
		type(aSp, R.id.edtProPassword, aPass);
	}

	@Test
	public void linkProWithChosenServer() throws Exception {
		final ActivitySignInPro sp = open("Pro Asia", "Pro Europe", "pro-asia", "pro-eu");
		assertEquals("My Records", text(sp.getWindow().getDecorView(), R.id.header_title));
		// The first server is preselected before any pick.
		assertEquals("Select Server: Pro Asia", text(sp.getWindow().getDecorView(), R.id.txtChangerServer));
		tap(sp.findViewById(R.id.txtChangerServer));
		Intent picker = pick(sp, 1);
		// The picker receives only the names; the screen maps the picked row back to the id at the
		// same index.
		assertEquals(Arrays.asList("Pro Asia", "Pro Europe"), picker.getStringArrayListExtra(ActivityDynamicListPicker.EXTRA_LIST));
		assertEquals("Select Server: Pro Europe", text(sp.getWindow().getDecorView(), R.id.txtChangerServer));

		fill(sp, "teacher@pro.example", "teachpass");
		tap(sp.findViewById(R.id.txtProSubmitLogin));
		waitUntil(() -> sp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sp).getResultCode());
		assertEquals("teacher@pro.example", prefs().getProId());
		assertEquals("pro-eu", prefs().getProServerId());
		assertEquals("pro-eu", server.users.get(MEMBER).get("pro_server_id").getAsString());
	}

	@Test
	public void linkProValidationAndWrongPassword() throws Exception {
		ActivitySignInPro none = open();
		View submit = none.findViewById(R.id.txtProSubmitLogin);
		fill(none, " ", "p");
		tapToasts(submit, none.getString(R.string.error_validation_empty_pro_welranor_id));
		fill(none, "teacher", "p");
		// An id without "@" is rejected once it is non-blank, while the "@"-bearing ids below pass
		// this check.
		tapToasts(submit, none.getString(R.string.error_validation_invalid_pro_welranor_id));
		fill(none, "teacher@pro.example", " ");
		tapToasts(submit, none.getString(R.string.error_validation_empty_password));
		fill(none, "teacher@pro.example", "teachpass");
		// This is reached only with a valid id and password; the empty server list then gives the
		// no-server message.
		tapToasts(submit, none.getString(R.string.error_validation_empty_pro_server_selected));

		ActivitySignInPro sp = open("Pro Asia", "pro-asia");
		fill(sp, "learner@pro.example", "nope");
		tap(sp.findViewById(R.id.txtProSubmitLogin));
		assertEquals("No Pro account with this id and password on this server.", dialogMessage());
		assertFalse(sp.isFinishing());
		// Nothing was stored, and the getter reads "" for an unset id.
		assertEquals("", prefs().getProId());
	}

	@Test
	public void linkProServerDownThenOffline() throws Exception {
		ActivitySignInPro sp = open("Pro Asia", "pro-asia");
		fill(sp, "learner@pro.example", "propass");
		// With the server stopped, the failure is a toast. Going offline then turns it into a
		// dialog, and the screen stays open through both.
		server.stop();
		tap(sp.findViewById(R.id.txtProSubmitLogin));
		assertEquals(sp.getString(R.string.error_server_not_found), waitToast());
		offline();
		tap(sp.findViewById(R.id.txtProSubmitLogin));
		assertEquals(sp.getString(R.string.error_no_internet), dialogMessage());
		assertFalse(sp.isFinishing());
	}
}
