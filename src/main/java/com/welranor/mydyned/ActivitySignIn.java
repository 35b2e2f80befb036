/*
 * Lets a user sign in with email and password, request a password reset, or open sign-up. Each
 * network action validates input, posts through an NHttpTask, shows a progress dialog, and sends
 * the completion callback to a response handler. That handler checks connectivity first, then the
 * HTTP status, then the JSON "status" flag. A successful sign-in copies the returned profile into
 * PreferencesUtil and marks the user logged in, and onResume reads that flag so a signed-in user
 * goes straight to ActivityMain. When started for a result, the activity finishes after sign-in
 * instead of launching ActivityMain, and back skips the exit prompt.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Profile;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.PreferencesUtil;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignIn extends FragmentActivity {

	private static final String mLogTag = "ActivityLogin";

	private Context mContext;

	private Button btnSignIn, btnSignUp, btnResetPassword;

	private EditText edtEmail, edtPassword;

	private ProgressDialog mLoadingDialog;

	/**
	 * Created in onCreate on the main thread, so runnables posted to it open and close the
	 * progress dialog on the UI thread, whichever thread calls showLoadingDialog or
	 * dismissLoadingDialog.
	 */
	private Handler mHandler;
	
	private PreferencesUtil myPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		// Other Setup...
		mContext = this;
		myPref = PreferencesUtil.getInstance(mContext);
		mHandler = new Handler();

		// UI...
		initUI();

		getWindow()
				.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.background_sign_in));
	}

	private void initUI() {
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		btnResetPassword = (Button) findViewById(R.id.btnForgotPassword);
		edtEmail = (EditText) findViewById(R.id.editEmail);
		edtPassword = (EditText) findViewById(R.id.editPassword);

		// Event Binding
		btnResetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResetPassDialog();
			}
		});

		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The request is sent only when every field check passes; otherwise validateInput
				// has already shown a toast.
				if (validateInput()) {
					NHttpTask mTask = new NHttpTask(ActivitySignIn.this,
							new AsyncHttpTask.MObserver() {

								@Override
								public void OnComplete(AsyncHttpTask aTask,
										NHttpResponse aResponse) {
									// Dismissal is posted before the response is examined, so the
									// dialog closes whatever the response holds.
									dismissLoadingDialog();
									handleLoginResponse(aResponse);
								}

								@Override
								public void OnCancelled(AsyncHttpTask aTask) {
									Log.d(mLogTag, "OnCancelled");
								}
							});

					mTask.addPostParam("email", edtEmail.getText().toString());
					mTask.addPostParam("password", edtPassword.getText()
							.toString());

					mTask.postUserSignIn();
					showLoadingDialog(getResources().getString(
							R.string.loading_login));
				}
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, ActivitySignUp.class);
				startActivity(i);
			}
		});
	}

	private void handleLoginResponse(NHttpResponse aResponse) {
		// Connectivity is checked when the response arrives, so a request that completes while
		// offline reports no internet instead of a status error.
		if (!AppUtils.IsNetworkConnected(this)) {
			ActivityUtils.showInfoDialog(this, getResources().getString(R.string.error_no_internet), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Dialog) v.getTag()).dismiss();
				}
			});
		} else if (aResponse.Status() != HttpStatus.SC_OK) {
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_server_not_found));
		} else {
			try {
				hideKeyboard();

				boolean status = false;
				// The body bytes are decoded with the platform default charset.
				String content = new String(aResponse.Content());

				JSONObject obj = new JSONObject(content);

				// getBoolean throws JSONException if "status" is missing or not a boolean, which
				// leads to the "Failed to sign in." toast below.
				status = obj.getBoolean("status");

				if (status) {
					
					// The profile is parsed again from the raw body string, not from obj.
					Profile me = Profile.parseProfile(content);
					
					myPref.setLoggedIn(true);
					myPref.setAppKey(me.getAppKey());
					myPref.setName(me.getName());
					// The role key and role title are stored combined with the trimmed email typed
					// in the form, not as the raw server values.
					myPref.setRoleKey(PreferencesUtil.buildRoleKey(me.getRoleKey(), edtEmail.getText().toString().trim()));
					myPref.setProId(me.getProId());
					myPref.setProServerId(me.getProServerId());
					System.out.println("set pref role title: " + me.getRoleTitle());
					myPref.setRoleTitle(PreferencesUtil.buildRoleTitle(me.getRoleTitle(), edtEmail.getText().toString().trim()));
					myPref.setCountryCode(me.getCountryIso());
					myPref.setAvatar(me.getAvatar());
					// With no caller waiting for a result, ActivityMain is opened; a caller that
					// used startActivityForResult just gets this screen closed and its own screen
					// back.
					if(this.getCallingActivity()==null){
						Intent i = new Intent(mContext, ActivityMain.class);
						startActivity(i);
					}
					finish();
				} else {
					// On a false status the server's "error" text is shown centred; a missing
					// "error" key throws JSONException and shows the generic failure toast
					// instead.
					String error = obj.getString("error");
					Toast toast = Toast.makeText(this, error, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				Toast toast = Toast.makeText(this,
						"Failed to sign in.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same checks as the sign-in handler, but the reset popup passed in is dismissed only
	 * when the server reports success, so after a failure the user can correct the email and
	 * retry.
	 */
	private void handleResetPasswordResponse(NHttpResponse aResponse, Dialog dialog) {
		if (!AppUtils.IsNetworkConnected(this)) {
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_no_internet));
		} else if (aResponse.Status() != HttpStatus.SC_OK) {
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_server_not_found));
		} else {
			String content = new String(aResponse.Content());

			try {
				hideKeyboard();

				JSONObject obj = new JSONObject(content);

				boolean status = obj.getBoolean("status");

				if (status) {
					dialog.dismiss();
					
					String message = obj.getString("message");
					ActivityUtils.showInfoDialog(this, message, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
					
				} else {
					String error = obj.getString("error");
					ActivityUtils.showToastShort(this, error);
				}
			} catch (JSONException e) {
				// A missing "status", "message" or "error" key ends here with the generic
				// unknown-error toast.
				ActivityUtils.showToastShort(this, getResources().getString(R.string.error_unknown));

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Builds the reset popup; each button carries the popup in its tag so the click handlers can
	 * reach and dismiss it.
	 */
	private void showResetPassDialog() {
		// Show reset password dialog
		final Dialog popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_reset_password);
		popupDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		final EditText editEmail = (EditText) popupDialog
				.findViewById(R.id.editEmail);
		Button btnYes = (Button) popupDialog.findViewById(R.id.popUpButtonOK);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The empty check runs before the format check, so a blank field gets the specific
				// empty-email message.
				if (editEmail.getText().toString().trim().equals("")) {
					ActivityUtils.showToastShort(mContext, getResources().getString(R.string.error_validation_empty_email));
				} else if (!AppUtils.validateEmail(editEmail.getText()
						.toString())) {
					ActivityUtils.showToastShort(mContext, getResources().getString(R.string.error_validation_invalid_email));
				} else {
					// Uses the application context, unlike the sign-in request, which passes the
					// activity.
					NHttpTask mTask = new NHttpTask(getApplicationContext(),
							new AsyncHttpTask.MObserver() {

								@Override
								public void OnComplete(AsyncHttpTask aTask,
										NHttpResponse aResponse) {
									dismissLoadingDialog();
									// v is the OK button, whose tag is set to popupDialog below
									// before the popup is shown, so this cast yields this popup.
									handleResetPasswordResponse(aResponse, (Dialog) v.getTag());
								}

								@Override
								public void OnCancelled(AsyncHttpTask aTask) {
									Log.d(mLogTag, "OnCancelled");
								}
							});

					mTask.addPostParam("email", editEmail.getText().toString());

					mTask.postUserResetPassword();
					showLoadingDialog(getResources().getString(R.string.loading));
				}
			}
		});
		btnYes.setTag(popupDialog);

		Button btnNo = (Button) popupDialog.findViewById(R.id.popUpButtonCancel);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Dialog) v.getTag()).dismiss();
			}
		});
		btnNo.setTag(popupDialog);

		// Outside touches are ignored, so the popup closes only through Cancel or a successful
		// reset.
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	private boolean validateInput() {

		// The checks stop at the first failure, so only one toast is shown; the email is trimmed
		// for validation, but the request sends the untrimmed text.
		if (edtEmail.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_validation_empty_email));
		} else if (!AppUtils.validateEmail(edtEmail.getText().toString()
				.trim())) {
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_validation_invalid_email));
		} else if (edtPassword.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_validation_empty_password));
		} else {
			return true;
		}

		return false;
	}

	private void showLoadingDialog(final String aMessage) {

		mHandler.post(new Runnable() {
			public void run() {
				mLoadingDialog = ProgressDialog.show(mContext,
						getResources().getString(R.string.app_name), aMessage);
			}
		});

	}

	private void dismissLoadingDialog() {

		mHandler.post(new Runnable() {
			public void run() {
				// The null check covers a dismiss that runs before any dialog has been shown.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}

	private void hideKeyboard() {
		// Only hide when a view has focus
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The logged-in flag set by handleLoginResponse sends the user straight to ActivityMain
		// and removes this screen from the back stack.
		if(myPref.isLoggedIn()){
			Intent i = new Intent(this, ActivityMain.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// As a top-level screen, back asks for confirmation before finishing; when launched for a
		// result, back returns to the caller normally.
		if(getCallingActivity()==null){
			ActivityUtils.showYesNoDialog(this, getString(R.string.label_confirm_exit),
				    new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				            ((Dialog) v.getTag()).dismiss();
				            finish();
				        }
				    },
				    new View.OnClickListener() {
				         @Override
				         public void onClick(View v) {
				            ((Dialog) v.getTag()).dismiss();

				         }
				    },getResources().getString(R.string.button_label_quit),getResources().getString(R.string.button_label_cancel));
		}else{
			super.onBackPressed();
		}
	}
}
