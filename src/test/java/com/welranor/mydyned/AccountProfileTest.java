/*
 * Drives the profile page inside the main activity, opened after signIn by tapping the side menu's
 * profile row, against the fake server's seed data. It checks the shown fields, the gender,
 * country and language pickers and the date dialog, and what an update sends and stores. It covers
 * choosing an avatar from the camera or storage, with upload and scaling. It covers the Pro tab,
 * which links an account and refreshes the role, recovery from a failed server-list load, and the
 * stopped-server and offline replies. page() looks the fragment up on every call, so it stays
 * valid after the page is replaced.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.JsonElement;
import com.welranor.mydyned.fragment.FragmentLeftProfile;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile page, opened from ActivityMain's side menu as a signed-in user would. */
public class AccountProfileTest extends AccountBaseTest {
	/**
	 * Set by openProfile, and needed by every other helper.
	 */
	private ActivityMain main;

	private View openProfile() throws Exception {
		signIn(MEMBER);
		tap(menuItem(main = home(), R.string.page_title_profile));
		// The fragment is swapped in after the tap, so the test polls until the profile fragment
		// holds the "fragment" tag.
		waitUntil(() -> page() != null);
		return page();
	}

	private View page() {
		Object f = main.getSupportFragmentManager().findFragmentByTag("fragment");
		// Returns null while another page holds the tag, which lets waitUntil poll on it.
		return f instanceof FragmentLeftProfile ? ((FragmentLeftProfile) f).getView() : null;
	}

	private void tapPage(int aId) {
		tap(page().findViewById(aId));
	}

	private Intent pickOnPage(int aId, int aRow) throws Exception {
		tapPage(aId);
		// Some taps start the picker only later, for example after the server list loads, so this
		// waits until a for-result start is queued before pick consumes it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		return pick(main, aRow);
	}

	@Test
	public void profileShowsFieldsPickersAndUpdates() throws Exception {
		View p = openProfile();
		// Choosing the menu row also closes the side menu.
		assertFalse(main.getResideMenu().isOpened());
		int[] ids = { R.id.edtProfileEmail, R.id.edtProfileName, R.id.txtProfileGender, R.id.txtProfileDoB, R.id.txtProfileCountry,
				R.id.txtProfileCountryCode, R.id.txtProfileLanguage, R.id.edtProfileCity, R.id.edtProfilePhone };
		String[] shown = { MEMBER, "Mira Member", "Female", "1995-03-21", "Indonesia", "+62", "Bahasa Indonesia", "Bandung", "8123456" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], text(p, ids[i]));

		// Rows are chosen by position. Gender row 0 is Male; country row 1 is China and also sets
		// the dial code; language row 2 is Chinese.
		pickOnPage(R.id.txtProfileGender, 0);
		assertEquals("Male", text(p, R.id.txtProfileGender));
		pickOnPage(R.id.txtProfileCountry, 1);
		assertEquals("China", text(p, R.id.txtProfileCountry));
		assertEquals("+86", text(p, R.id.txtProfileCountryCode));
		pickOnPage(R.id.txtProfileLanguage, 2);
		assertEquals("Chinese", text(p, R.id.txtProfileLanguage));
		tapPage(R.id.txtProfileDoB);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Date picker months are zero-based, so month 1 is February. The page then shows 2001-2-3
		// without padding, unlike the seed's 1995-03-21.
		date.updateDate(2001, 1, 3);
		tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2001-2-3", text(p, R.id.txtProfileDoB));
		type(main, R.id.edtProfileName, "Mira M.");

		tapPage(R.id.txtUpdateProfile);
		assertEquals("Your profile has been updated.", dialogMessage());
		// Pairs of server field and expected value. The picked labels are sent as codes, for
		// example Male as "m" and China as "cn".
		String[] sent = { "name", "Mira M.", "gender", "m", "country_iso", "cn", "birthdate", "2001-2-3", "language", "zh" };
		for (int i = 0; i < sent.length; i += 2)
			assertEquals(sent[i + 1], server.users.get(MEMBER).get(sent[i]).getAsString());
		// The update also refreshes the stored country and the name in the side menu header.
		assertEquals("cn", prefs().getCountryCode());
		assertEquals("Mira M.", text(main.getResideMenu().getMenuView(), R.id.txtProfileName));

		tapPage(R.id.txtChangePassword);
		assertEquals(ActivityChangePassword.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avatarFromCameraIsUploadedOnUpdate() throws Exception {
		openProfile();
		tapPage(R.id.imgAvatar);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.label_chooser_picture), shadowOf(chooser).getTitle().toString());
		// Item 0 is the camera. Its reply carries a small bitmap in the "data" extra, as a capture
		// without an output file does.
		shadowOf(chooser).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

		ShadowToast.reset();
		tapPage(R.id.txtUpdateProfile);
		// With a new avatar, the update ends in this toast instead of the plain update's message
		// dialog, so the test waits on the toast.
		waitUntil(() -> "Profile updated.".equals(ShadowToast.getTextOfLatestToast()));
		JsonElement avatar = server.users.get(MEMBER).get("avatar");
		// The stored avatar is the URL the fake server gave the upload, and it is the same in the
		// server record and in prefs.
		assertEquals(server.getUrl() + "index.php/api/account/avatar?id=0", avatar.getAsString());
		assertEquals(avatar.getAsString(), prefs().getAvatar());
	}

	@Test
	public void avatarFromStorageIsScaledDown() throws Exception {
		openProfile();
		tapPage(R.id.imgAvatar);
		// Item 1 picks an image from storage.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		File file = new File(main.getCacheDir(), "big.png");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a 2000 by 1000 PNG, larger than the profile limit, to the cache directory and
		// returns it as a file URI.
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		ShadowToast.reset();
		tapPage(R.id.txtUpdateProfile);
		waitUntil(() -> "Profile updated.".equals(ShadowToast.getTextOfLatestToast()));
		// Downloads the bytes the server received through the stored URL, then decodes them.
		byte[] jpeg = new java.net.URL(prefs().getAvatar()).openStream().readAllBytes();
		Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int max = main.getResources().getDimensionPixelSize(R.dimen.profile_pic_max_size);
		// The long side is cut to profile_pic_max_size and the 2:1 ratio is kept; a maximum of 300
		// would give 300 by 150.
		assertEquals(max, uploaded.getWidth());
		assertEquals(max / 2, uploaded.getHeight());
	}

	@Test
	public void proTabLinksChosenServerAndRoleFollows() throws Exception {
		View p = openProfile();
		tapPage(R.id.btnWelranorPro);
		// The Pro tab swaps the detail panes and relabels the shared update button as submit;
		// btnInfo below restores both.
		assertEquals(View.VISIBLE, p.findViewById(R.id.llDetailWelranorPro).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.llDetailWelranor).getVisibility());
		assertEquals(main.getString(R.string.button_label_submit), text(p, R.id.txtUpdateProfile));
		pickOnPage(R.id.txtChangeServer, 1);
		assertEquals("Pro Europe", text(p, R.id.txtSelectedServer));
		type(main, R.id.edtIdWelranorPro, "teacher@pro.example");
		type(main, R.id.edtPasswordWelranorPro, "teachpass");
		tapPage(R.id.txtUpdateProfile);
		assertEquals("Your Pro account is linked.", dialogMessage());
		assertEquals("teacher@pro.example", prefs().getProId());
		assertEquals("pro-eu", prefs().getProServerId());
		// The role changes after the link reply, so the test polls the role text before checking
		// the stored key and title.
		waitUntil(() -> "Pro Teacher".equals(text(p, R.id.txtProfileRole)));
		assertEquals("Pro Teacher", prefs().getRoleTitle());
		assertEquals("pro_teacher", prefs().getRoleKey());

		tapPage(R.id.btnInfo);
		assertEquals(View.VISIBLE, p.findViewById(R.id.llDetailWelranor).getVisibility());
		assertEquals(main.getString(R.string.button_profile_update), text(p, R.id.txtUpdateProfile));
	}

	@Test
	public void proTabSendsTheSavedServerWithoutPicking() throws Exception {
		// A server id saved before opening. Once the list loads, the page shows that server's name
		// and submits its id without any pick.
		prefs().setProServerId("pro-eu");
		final View p = openProfile();
		waitUntil(() -> "Pro Europe".equals(text(p, R.id.txtSelectedServer)));
		tapPage(R.id.btnWelranorPro);
		type(main, R.id.edtIdWelranorPro, "teacher@pro.example");
		type(main, R.id.edtPasswordWelranorPro, "teachpass");
		tapPage(R.id.txtUpdateProfile);
		assertEquals("Your Pro account is linked.", dialogMessage());
		assertEquals("pro-eu", prefs().getProServerId());
		assertEquals("pro-eu", server.users.get(MEMBER).get("pro_server_id").getAsString());
	}

	@Test
	public void proTabValidationAndWrongPassword() throws Exception {
		View p = openProfile();
		tapPage(R.id.btnWelranorPro);
		View submit = p.findViewById(R.id.txtUpdateProfile);
		type(main, R.id.edtPasswordWelranorPro, "x");
		tapToasts(submit, main.getString(R.string.error_validation_empty_pro_welranor_id));
		type(main, R.id.edtIdWelranorPro, "teacher");
		tapToasts(submit, main.getString(R.string.error_validation_invalid_pro_welranor_id));
		type(main, R.id.edtIdWelranorPro, "teacher@pro.example");
		type(main, R.id.edtPasswordWelranorPro, " ");
		tapToasts(submit, main.getString(R.string.error_validation_empty_password));
		type(main, R.id.edtPasswordWelranorPro, "wrong");
		// No server has been chosen or saved yet, so with a valid id and password the no-server
		// message comes. Picking row 1 next lets the wrong password reach the server.
		tapToasts(submit, main.getString(R.string.error_validation_empty_pro_server_selected));
		pickOnPage(R.id.txtChangeServer, 1);
		tap(submit);
		assertEquals("No Pro account with this id and password on this server.", dialogMessage());
		// The rejection stores no Pro id.
		assertEquals("", prefs().getProId());
	}

	@Test
	public void serverListErrorThenLoadOnServerTap() throws Exception {
		// Removing pro_servers from the fake account data makes the list load fail; remove returns
		// the element so it can be put back.
		JsonElement servers = server.data("account").remove("pro_servers");
		openProfile();
		assertEquals(main.getString(R.string.error_load_server_pro), waitToast());
		tapPage(R.id.btnWelranorPro);
		ShadowToast.reset();
		// Tapping the server row retries the load, which fails again while the data is missing.
		tapPage(R.id.txtChangeServer);
		assertEquals(main.getString(R.string.error_load_server_pro), waitToast());
		server.data("account").add("pro_servers", servers);
		// With the data restored, the same tap loads the list and opens the picker.
		Intent picker = pickOnPage(R.id.txtChangeServer, 0);
		assertEquals("Select Server", picker.getStringExtra(ActivityDynamicListPicker.EXTRA_TITLE));
		assertEquals("Pro Asia", text(page(), R.id.txtSelectedServer));
	}

	@Test
	public void updateAndOpenProfileServerDownThenOffline() throws Exception {
		openProfile();
		server.stop();
		ShadowToast.reset();
		tapPage(R.id.txtUpdateProfile);
		assertEquals(main.getString(R.string.error_server_not_found), waitToast());
		offline();
		tapPage(R.id.txtUpdateProfile);
		assertEquals(main.getString(R.string.error_no_internet), dialogMessage());
		dialogButton(R.id.dialog_button_ok);
		// Reopening the profile from the menu also checks the network first and shows the same
		// dialog.
		tap(menuItem(main, R.string.page_title_profile));
		assertEquals(main.getString(R.string.error_no_internet), dialogMessage());
	}
}
