/*
 * Shows the user's records in one WebView with two tabs, Plus and Pro, whose selected state on the
 * two buttons is the only record of the current tab. A user who is not signed in is sent to the
 * sign-in screen first. The Pro tab needs a saved Pro id; without one, the Pro server list is
 * fetched and handed to the Pro sign-in screen. Both sign-ins return through onActivityResult,
 * which picks the page to load from the saved preferences. Cookies are cleared on every onStop,
 * and a configuration change rebuilds the whole view.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityMyRecords extends BaseActivity {

	/**
	 * Any request code other than SIGN_IN_STATUS is handled as this Pro sign-in in
	 * onActivityResult.
	 */
	private static final int REQ_CODE_LOGIN_WELRANOR_PRO = 101;
	/**
	 * Request code for the sign-in screen; its result loads the Plus page once signed in.
	 */
	private final int SIGN_IN_STATUS = 0;
	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;

	private TextView btnWelranorPlus, btnWelranorPro;
	private WebView wvContainer;
	
	private PreferencesUtil pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_my_records);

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
		headerTitle.setText(getResources().getString(R.string.home_menu_records));

		getSupportActionBar().hide();

		btnWelranorPlus = (TextView) findViewById(R.id.btnWelranorPlus);
		btnWelranorPro = (TextView) findViewById(R.id.btnWelranorPro);
		wvContainer = (WebView) findViewById(R.id.wvContainer);
		
		// Plus starts selected, and the click handlers compare this state before reloading
		// anything.
		btnWelranorPlus.setSelected(true);
		btnWelranorPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The page reloads only when switching away from Pro, so tapping Plus while it is
				// already selected does nothing.
				if (btnWelranorPro.isSelected()) {
					loadUrl("https://accounts.example/index.php/account/plus/nohead?app_key="+pref.getAppKey() + "&mode=webview&layout=mobile");
				}
				btnWelranorPlus.setSelected(true);
				btnWelranorPro.setSelected(false);
			}
		});
		
		btnWelranorPro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty or whitespace-only Pro id opens the server list. Pro is marked selected
				// right away and is set back to Plus by the parse-failure path or by
				// onActivityResult.
				if (pref.getProId().trim().equals("")) {
					loadProServerList();
				} else if (btnWelranorPlus.isSelected()) {
					loadUrl("https://accounts.example/index.php/account/pro/nohead?app_key="+pref.getAppKey() + "&mode=webview&layout=mobile");
				}
				
				btnWelranorPlus.setSelected(false);
				btnWelranorPro.setSelected(true);
			}
		});
		
		// The listeners above read pref only when clicked, and this line has always run by then.
		pref = PreferencesUtil.getInstance(this);
		
		if (pref.isLoggedIn()) {
			System.out.println("load url web: https://accounts.example/index.php/account/plus/nohead");
			loadUrl("https://accounts.example/index.php/account/plus/nohead?app_key="+pref.getAppKey() + "&mode=webview&layout=mobile");
		} else {
			// When sign-in returns, onActivityResult loads the Plus page.
			Intent i = new Intent(this, ActivitySignIn.class);
			startActivityForResult(i, SIGN_IN_STATUS);
		}
	}
	
	private void loadUrl(String url) {
		// The loading dialog shown here is dismissed by MyWebViewClient.onPageFinished.
		showLoadingDialog(getResources().getString(R.string.loading));
		wvContainer.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wvContainer.getSettings().setJavaScriptEnabled(true);
		wvContainer.loadUrl(url);
		wvContainer.setWebViewClient(new MyWebViewClient());
	}
	
	/**
	 * Expects a JSON object whose "data" array holds objects with "name" and "server". For
	 * example, [{"name":"A","server":"s1"}] gives the names ["A"] and the ids ["s1"]. Both lists
	 * are filled in the same order, so each index pairs a name with its id.
	 */
	private void loadProServerList() {
		showLoadingDialog(getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				dismissLoadingDialog();
				
				// Any status other than 200 shows the error dialog. A parse failure below is printed
				// and toasted, and the user stays on this screen with Plus selected again.
				if (aResponse.Status() != 200) {
					ActivityUtils.showInfoDialog(ActivityMyRecords.this,
							getResources().getString(R.string.error_load_server_pro), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
								}
							});
				} else {
					ArrayList<String> serverNameList = new ArrayList<String>();
					ArrayList<String> serverIdList = new ArrayList<String>();
					
					try {
						String content = new String(aResponse.Content());
						JSONArray arrServer = new JSONObject(content).getJSONArray("data");
						
						for (int i = 0; i < arrServer.length(); i++) {
							JSONObject server = arrServer.getJSONObject(i);
							String name = server.getString("name");
							String idServer = server.getString("server");
							
							serverNameList.add(name);
							serverIdList.add(idServer);
						}
						
						Intent i = new Intent(ActivityMyRecords.this, ActivitySignInPro.class);
						i.putExtra(ActivitySignInPro.EXTRA_LIST_SERVER_NAME, serverNameList);
						i.putExtra(ActivitySignInPro.EXTRA_LIST_SERVER_ID, serverIdList);
						i.putExtra(ActivitySignInPro.EXTRA_PAGE_TITLE, getResources().getString(R.string.home_menu_records));
						// The result comes back to onActivityResult under
						// REQ_CODE_LOGIN_WELRANOR_PRO.
						startActivityForResult(i, REQ_CODE_LOGIN_WELRANOR_PRO);
					} catch (Exception e) {
						e.printStackTrace();
						ActivityUtils.showToastShort(ActivityMyRecords.this, getResources().getString(R.string.error_load_server_pro));
						btnWelranorPlus.setSelected(true);
						btnWelranorPro.setSelected(false);
					}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
				
			}
		});
		
		mTask.getProServerList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither resultCode nor data is read; only the saved preferences decide the outcome, so a
		// sign-in that is backed out of loads nothing.
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// After sign-in the Plus page; after the Pro sign-in a non-empty Pro id loads the Pro
			// page, otherwise Plus is reselected without reloading.
			if (requestCode == SIGN_IN_STATUS) {
				if (pref.isLoggedIn())
					loadUrl("https://accounts.example/index.php/account/plus/nohead?app_key="+pref.getAppKey() + "&mode=webview&layout=mobile");
			} else if (!pref.getProId().trim().equals("")) {
				loadUrl("https://accounts.example/index.php/account/pro/nohead?app_key="+pref.getAppKey() + "&mode=webview&layout=mobile");
			} else {
				btnWelranorPlus.setSelected(true);
				btnWelranorPro.setSelected(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			btnWelranorPlus.setSelected(true);
			btnWelranorPro.setSelected(false);
		}
	}
	
	@Override
	protected void onCreateHeaderAction() {

	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    // Any certificate error cancels the load instead of going on with it.
		    handler.cancel();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoadingDialog();
		}
		
	}
	
	@Override
	protected void onStop() {
		// CookieSyncManager must exist before CookieManager is used on older platforms. Every
		// cookie is then removed, so no web session outlives this screen going into the
		// background.
		CookieSyncManager.createInstance(this);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.removeAllCookie();
		
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initView();
	}
	
}
