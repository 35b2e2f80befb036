/*
 * Sign-up screen: the submit button runs validateInput, and only when every check passes does it
 * post name, password and email through NHttpTask.postUserSignUp and show a progress dialog.
 * OnComplete dismisses that dialog and hands the reply to handleRegisterResponse, which either
 * reports a network or server problem or reads the JSON body. Both showing and dismissing the
 * dialog go through mHandler, so they run on that handler's looper in the order they were posted.
 * The confirm field is only compared, never sent.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignUp extends FragmentActivity {
	private static final String mLogTag = "ActivityRegister";

	private Button btnSubmit;
	private EditText editName;
	private EditText editPassword;
	private EditText editPasswordConfirm;
	private EditText editEmail;

	private Context mContext;
	private Handler mHandler;
	/**
	 * Set only inside the runnable posted by showLoadingDialog, so it stays null until that
	 * runnable has run; dismissLoadingDialog checks for this.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		// Activity context kept for ProgressDialog.show inside the posted runnable, where this
		// would refer to the Runnable.
		mContext = this;
		// Created on the thread running onCreate, so every runnable posted to it runs on that
		// thread's looper.
		mHandler = new Handler();

		initUI();

		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_sign_up));

	}

	private void initUI() {
		btnSubmit = (Button) findViewById(R.id.btnSignUp);
		editName = (EditText) findViewById(R.id.editUserId);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editPasswordConfirm = (EditText) findViewById(R.id.editPasswordConfirm);
		editEmail = (EditText) findViewById(R.id.editEmail);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Nothing is sent unless validateInput returns true; when it returns false it has
				// already toasted the reason.
				if (validateInput()) {
					NHttpTask mTask = new NHttpTask(getApplicationContext(), new AsyncHttpTask.MObserver() {

						@Override
						public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
							dismissLoadingDialog();
							handleRegisterResponse(aResponse);
						}

						@Override
						public void OnCancelled(AsyncHttpTask aTask) {
							Log.d(mLogTag, "OnCancelled");
						}
					});

					mTask.addPostParam("name", editName.getText().toString());
					mTask.addPostParam("password", editPassword.getText().toString());
					mTask.addPostParam("email", editEmail.getText().toString());
					mTask.postUserSignUp();

					// Called after the request starts, but it only posts, so the show is queued
					// ahead of any dismiss that the completion later posts through the same
					// handler.
					showLoadingDialog(getResources().getString(R.string.loading_register));
				}
			}
		});
	}

	private void handleRegisterResponse(NHttpResponse aResponse) {
		// Connectivity is checked first, so with no network the info dialog appears whatever
		// status the reply has.
		if (!AppUtils.IsNetworkConnected(this)) {
			ActivityUtils.showInfoDialog(this, getResources().getString(R.string.error_no_internet),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
		} else if (aResponse.Status() != 200) {
			// Any status other than 200, e.g. 404 or 500, gives one generic toast and the body is
			// never read.
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_server_not_found));
		} else {
			// Expects a JSON object with a boolean "status". When it is true, "message" is shown
			// and the screen finishes once the dialog is dismissed. When it is false, "error" is
			// toasted. Bad JSON or a missing key is printed and an error toasted.
			String content = new String(aResponse.Content());

			try {
				// Hides the keyboard before any dialog or toast below appears.
				hideKeyboard();
				JSONObject obj = new JSONObject(content);
				boolean status = obj.getBoolean("status");
				if (status) {
					ActivityUtils.showInfoDialog(this, obj.getString("message"), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
							finish();
						}
					});
				} else {
					ActivityUtils.showToastShort(this, obj.getString("error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showToastShort(this, getResources().getString(R.string.error_unknown));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean validateInput() {
		// Checks run in a fixed order and stop at the first failure, so only one toast appears;
		// e.g. a blank name with a bad email toasts only the name error.
		boolean valid = false;
		if (editName.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(this, getResources()
					.getString(R.string.error_validation_empty_fullname));
		} else if (editEmail.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(this, getResources()
					.getString(R.string.error_validation_empty_email));
		} else if (!AppUtils.validateEmail(editEmail.getText().toString().trim())) {
			ActivityUtils.showToastShort(this, getResources()
					.getString(R.string.error_validation_invalid_email));
		} else if (editPassword.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(this, getResources()
					.getString(R.string.error_validation_empty_password));
		} else if (!editPassword.getText().toString().trim().equals(editPasswordConfirm.getText().toString().trim())) {
			ActivityUtils.showToastShort(this, getResources()
					.getString(R.string.error_validation_unmatch_password));
		} else {
			valid = true;
		}
		return valid;
	}

	private void showLoadingDialog(final String message) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The dialog takes the app name as its title and the given message as its body.
				mLoadingDialog = ProgressDialog.show(mContext, getResources().getString(R.string.app_name), message);
			}
		});
	}

	private void dismissLoadingDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A dismiss that runs before any show has run finds null and does nothing.
				if (mLoadingDialog != null)
					mLoadingDialog.dismiss();
			}
		});
	}
	
	private void hideKeyboard() {
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
