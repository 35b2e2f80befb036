/*
 * Changes the user's password on the server. A tap on the submit text plays a scale animation
 * whose callback runs validateInput, and only input that passes goes to updatePassword, which
 * posts the app key and the old and new passwords through NHttpTask. OnComplete dismisses the
 * loading dialog, then checks connectivity, the HTTP status and the JSON body. It shows either an
 * info dialog, which closes the screen when the server reports success, or a short error toast.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ActivityChangePassword extends BaseActivity {

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle, txtChangePassowrd;
	private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setVisibility(View.GONE);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getResources().getString(
				R.string.button_setting_change_password));
		getSupportActionBar().hide();

		edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
		edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
		edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
		txtChangePassowrd = (TextView) findViewById(R.id.txtChangePassowrd);

		txtChangePassowrd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation and the request live in the Runnable given to getScaleAnim rather
				// than in onClick itself, so they wait until ActivityUtils invokes it.
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					@Override
					public void run() {
						if (validateInput()) {
							updatePassword();
						}
					}
				});

				v.startAnimation(anim);
			}
		});

	}

	@Override
	protected void onCreateHeaderAction() {
	}

	/**
	 * Fields are checked in a fixed order, and only the first failure gets a toast: empty old,
	 * empty new, empty confirm, then mismatch. Emptiness is tested after trimming, so "   " counts
	 * as empty, but the match test compares untrimmed text, so "abc" and "abc " are rejected as
	 * different.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		if (edtOldPassword.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(
					ActivityChangePassword.this,
					getResources().getString(
							R.string.error_validation_empty_password_old));
		} else if (edtNewPassword.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(
					ActivityChangePassword.this,
					getResources().getString(
							R.string.error_validation_empty_password_new));
		} else if (edtConfirmPassword.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(
					ActivityChangePassword.this,
					getResources().getString(
							R.string.error_validation_empty_password_confirm));
		} else if (!edtNewPassword
				.getText()
				.toString()
				.equals(edtConfirmPassword.getText().toString())) {
			ActivityUtils.showToastShort(ActivityChangePassword.this,
					getResources().getString(R.string.error_validation_unmatch_password));
		} else 
			isValid = true;
		
		return isValid;
	}

	private void updatePassword() {
		// This dialog is dismissed at the start of OnComplete, before any branch, so the
		// no-network and error paths do not leave it showing.
		showLoadingDialog(getResources().getString(R.string.loading));
		NHttpTask mTask = new NHttpTask(ActivityChangePassword.this, new AsyncHttpTask.MObserver() {
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				try {
					dismissLoadingDialog();
					
					// Connectivity is checked after the response arrives, so when the device is
					// offline the no-internet dialog replaces all status and body handling.
					if (!AppUtils.IsNetworkConnected(ActivityChangePassword.this)) {
						ActivityUtils
								.showInfoDialog(
										ActivityChangePassword.this,
										getResources().getString(
												R.string.error_no_internet),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												((Dialog) v.getTag()).dismiss();
											}
										});
						return;
					}

					if (aResponse.Status() == HttpURLConnection.HTTP_OK) {
						// The body must be JSON with a boolean "status". A true status reads
						// "message" and a false one reads "error". A missing key throws, which is
						// caught below, and no dialog appears, only an error toast.
						JSONObject obj = new JSONObject(
								new String(aResponse.Content()));
						final boolean status = obj.getBoolean("status");
						String message = (status) ? obj.getString("message")
								: obj.getString("error");

						// The dialog's button handler always closes the dialog, and it also
						// finishes the activity only when status was true, so a rejected change
						// leaves the form open for another try.
						if (message != null) {
							ActivityUtils.showInfoDialog(ActivityChangePassword.this,
									message, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											((Dialog) v.getTag()).dismiss();
											if (status)
												finish();
										}
									});
						}
					} else {
						// Any status other than 200 gets this same server-not-found toast,
						// whatever the body holds.
						ActivityUtils.showToastShort(
								ActivityChangePassword.this,
								getResources().getString(R.string.error_server_not_found));
					}
				} catch (Exception e) {
					// Failures are logged and reported with an error toast. The loading dialog is
					// already dismissed.
					e.printStackTrace();
					ActivityUtils.showToastShort(ActivityChangePassword.this, getResources().getString(R.string.error_unknown));
				}

			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {

			}
		});
		// The app key is read from stored preferences when the request is built. The passwords are
		// sent exactly as typed, without the trimming that validation applies.
		mTask.addPostParam("app_key",
				PreferencesUtil.getInstance(ActivityChangePassword.this)
						.getAppKey());
		mTask.addPostParam("old_pass", edtOldPassword.getText().toString());
		mTask.addPostParam("new_pass", edtNewPassword.getText().toString());

		// All post parameters are added before this call, and the result comes back through the
		// observer given to the constructor.
		mTask.postUserChangePassword();
	}
}
