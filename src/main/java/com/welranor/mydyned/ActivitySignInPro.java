/*
 * Collects a pro ID, password and server choice and posts them, along with the stored app key, to
 * update the user's pro profile. Server names and ids arrive as two parallel lists in the
 * launching Intent. posServerList indexes both lists, starts at 0, and changes only through the
 * result returned by ActivityDynamicListPicker. Submitting runs validateInput and then
 * updateProfilePro, whose callback checks connectivity, HTTP status and the JSON "status" flag. On
 * success the entered ID and chosen server id are saved to PreferencesUtil and the activity
 * finishes with RESULT_OK.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ActivitySignInPro extends BaseActivity {

	public static final String EXTRA_PAGE_TITLE = "com.welranor.mydyned.ActivitySignInPro.EXTRA_PAGE_TITLE";
	public static final String EXTRA_LIST_SERVER_NAME = "com.welranor.mydyned.ActivitySignInPro.EXTRA_LIST_SERVER_NAME";
	public static final String EXTRA_LIST_SERVER_ID = "com.welranor.mydyned.ActivitySignInPro.EXTRA_LIST_SERVER_ID";

	/**
	 * Matched in onActivityResult to recognise the server picker's reply.
	 */
	private static final int REQ_CODE_CHOOSE_PRO_SERVER = 104;

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle, txtChangeServer, txtProSubmitLogin;

	private ArrayList<String> serverNameList, serverIdList;

	private EditText edtProId, edtProPassword;

	/**
	 * Index into both serverNameList and serverIdList; as an int field it starts at 0, the first
	 * server.
	 */
	private int posServerList;
	private PreferencesUtil myPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_pro);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);

		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setVisibility(View.INVISIBLE);

		headerLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		headerTitle = (TextView) findViewById(R.id.header_title);
		myPref = PreferencesUtil.getInstance(this);

		// Init server list
		try {

			// An exception from any of these reads, including a null extras Bundle, replaces both
			// lists with empty ones, so the screen still opens and validateInput reports that no
			// server is selected.
			serverNameList = getIntent().getExtras().getStringArrayList(
					EXTRA_LIST_SERVER_NAME);
			serverIdList = getIntent().getExtras().getStringArrayList(
					EXTRA_LIST_SERVER_ID);

			headerTitle.setText(getIntent().getExtras().getString(
					EXTRA_PAGE_TITLE));
		} catch (Exception e) {
			e.printStackTrace();
			serverNameList = new ArrayList<String>();
			serverIdList = new ArrayList<String>();
		}

		edtProId = (EditText) findViewById(R.id.edtProId);
		edtProPassword = (EditText) findViewById(R.id.edtProPassword);

		txtChangeServer = (TextView) findViewById(R.id.txtChangerServer);
		// Shows an empty name when no servers were passed, which avoids calling get(0) on an empty
		// list.
		txtChangeServer.setText(String.format("Select Server: %s",
				serverNameList.size() > 0 ? serverNameList.get(posServerList)
						: ""));
		txtChangeServer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					
					@Override
					public void run() {
						Intent i = new Intent(ActivitySignInPro.this, ActivityDynamicListPicker.class);
						i.putExtra(ActivityDynamicListPicker.EXTRA_TITLE, "Select Server");
						i.putExtra(ActivityDynamicListPicker.EXTRA_LIST, serverNameList);
						// Passes the current index so the picker can start from the server already
						// chosen.
						i.putExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, posServerList);
						startActivityForResult(i, REQ_CODE_CHOOSE_PRO_SERVER);		
					}
				});
				v.startAnimation(anim);
			}
		});
		
		txtProSubmitLogin = (TextView) findViewById(R.id.txtProSubmitLogin);
		txtProSubmitLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					
					@Override
					public void run() {
						if(validateInput()){
							updateProfilePro();
						}						
					}
				});
				v.startAnimation(anim);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if(requestCode==REQ_CODE_CHOOSE_PRO_SERVER && resultCode==RESULT_OK){
				// The picker's position replaces the index, or the current index is kept if the
				// extra is absent; any exception, such as a null data Intent, is only printed and
				// leaves the label unchanged.
				posServerList = data.getIntExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, posServerList);
				txtChangeServer.setText(String.format("Select Server: %s",
						serverNameList.size() > 0 ? serverNameList.get(posServerList)
								: ""));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreateHeaderAction() {

	}
	
	private boolean validateInput(){

		if (edtProId.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(
					this,
					getResources().getString(
							R.string.error_validation_empty_pro_welranor_id));
		} else if (!AppUtils.validateEmail(edtProId.getText().toString().trim())) {
			ActivityUtils.showToastShort(
					this,
					getResources().getString(
							R.string.error_validation_invalid_pro_welranor_id));
		} else if (edtProPassword.getText().toString().trim().equals("")) {
			ActivityUtils.showToastShort(
					this,
					getResources().getString(
							R.string.error_validation_empty_password));
		} else if (serverIdList.isEmpty()) {
			ActivityUtils.showToastShort(
					this,
					getResources().getString(
							R.string.error_validation_empty_pro_server_selected));
		} else {
			return true;
		}

		return false;
	
	}
	
	private void updateProfilePro(){
		// The loading dialog is shown before the task is built, so the catch below can dismiss it
		// if building or sending the request throws.
		showLoadingDialog(getResources().getString(R.string.loading));
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {

				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(ActivitySignInPro.this)) {
					ActivityUtils.showInfoDialog(ActivitySignInPro.this, getResources().getString(R.string.error_no_internet), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
				} else if (aResponse.Status() != HttpStatus.SC_OK) {
					ActivityUtils.showToastShort(ActivitySignInPro.this, getString(R.string.error_server_not_found));
				} else {
					try {
						hideKeyboard();

						// Holds the server's "message" on success or its "error" on failure; a
						// missing key throws and leads to the generic unknown-error toast.
						String message = null;
						boolean status = false;
						String content = new String(aResponse.Content());
						JSONObject obj = new JSONObject(content);

						status = obj.getBoolean("status");

						if (status) {
							// Stores the ID as typed, untrimmed, together with the id of the
							// selected server.
							myPref.setProId(edtProId.getText()
									.toString());
							myPref.setProServerId(serverIdList
									.get(posServerList));
							message = obj.getString("message");
						} else {
							message = obj.getString("error");
						}

						if (status) {
							// RESULT_OK tells the launching activity that the pro profile was
							// updated.
							setResult(RESULT_OK);
							finish();
						} else if (message != null) {
							ActivityUtils.showInfoDialog(
									ActivitySignInPro.this, message,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											((Dialog) v.getTag()).dismiss();
										}
									});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						ActivityUtils.showToastShort(ActivitySignInPro.this, getString(R.string.error_unknown));
					}

				}
				
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
				
			}
		});
		
		try {
			// The app key is the one stored in PreferencesUtil by the earlier sign-in.
			mTask.addPostParam("app_key", PreferencesUtil.getInstance(this)
					.getAppKey());
			mTask.addPostParam("id", edtProId.getText().toString());
			mTask.addPostParam("pass", edtProPassword.getText()
					.toString());
			mTask.addPostParam("server", serverIdList
					.get(posServerList));
			mTask.postUpdateProfilePro();
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoadingDialog();
		}		
	}
	
	private void hideKeyboard() {
		// Only hide when a view has focus
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
