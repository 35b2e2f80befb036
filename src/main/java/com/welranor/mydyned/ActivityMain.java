/*
 * Main screen shown after sign-in: a slide-out side menu whose items swap pages into one fragment
 * container under a shared header bar. onCreate applies the saved app language, builds the menu,
 * then fires independent background work: a version check, two location lookups, a connectivity
 * ping and, when logged in, push registration. Opening the profile chains three requests (profile,
 * then countries, then languages) that share one loading dialog; each step dismisses it on failure
 * and the last one dismisses it on success. mCurrentFragment records the visible page, and the
 * header button and back key go home from any page but home. Location and ping results are stored
 * through static LocationUtil setters, not kept in this activity.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welranor.mydyned.fragment.FragmentLeftHome;
import com.welranor.mydyned.fragment.FragmentLeftMoreApps;
import com.welranor.mydyned.fragment.FragmentLeftProfile;
import com.welranor.mydyned.fragment.FragmentLeftServer;
import com.welranor.mydyned.fragment.FragmentLeftSettings;
import com.welranor.mydyned.fragment.FragmentLeftSupport;
import com.welranor.mydyned.gcm.GCMHandler;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Country;
import com.welranor.mydyned.model.Language;
import com.welranor.mydyned.model.Profile;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.JImageLoader;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Views and menu items below are created in setUpMenu, which onCreate calls, so every click
 * handler and changeFragment assume it has already run.
 */
@SuppressLint("InflateParams")
public class ActivityMain extends FragmentActivity{

	/**
	 * The menu wraps the activity's content, and dispatchTouchEvent passes every touch through it.
	 */
	private ResideMenu resideMenu;

	/**
	 * Its icon switches between the menu icon on the home page and a back icon on every other
	 * page, and its click handler acts on the same home/other split.
	 */
	private ImageButton headerLeftMenu;
	private ImageButton headerRightMenu;
	private TextView headerTitle;

	/**
	 * The menu items are compared by identity in clickListener to pick the action for a tap.
	 */
	private ResideMenuItem itemHome;
	private ResideMenuItem itemProfile;
	private ResideMenuItem itemLogout;
	private ResideMenuItem itemSetting;
	private ResideMenuItem itemServer;
	private ResideMenuItem itemSupport;
	private ResideMenuItem itemMoreApps;

	/**
	 * The page now shown; instanceof FragmentLeftHome checks on it decide the header button and
	 * back key behaviour. Every page switch must update it as well as calling changeFragment.
	 */
	private Fragment mCurrentFragment;
	/**
	 * Created on the main thread in onCreate; the loading dialog's show and dismiss are both
	 * posted through it, so they run in the order posted and a dismiss posted after a show finds
	 * the dialog already created.
	 */
	private Handler mHandler;
	private Context mContext;
	/**
	 * Holds only the most recent dialog; each show replaces the reference.
	 */
	private ProgressDialog mLoadingDialog;

	private PreferencesUtil myPref;

	private View headerSideMenu;
	private TextView txtProfileName;
	private ImageView imgAvatar;

	private LocationClient mLocClient;
	/**
	 * Set once the first location callback has been stored, so later callbacks are ignored.
	 */
	private boolean isRetrieved = false;
	private BDLocHandler locHandler = new BDLocHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		
		mContext = this;
		mHandler = new Handler();
		myPref = PreferencesUtil.getInstance(mContext);

		// The locale is applied before setUpMenu so the strings it loads for menu items and titles
		// use the saved language.
		Locale locale = new Locale(PreferencesUtil.getInstance(this).getAppLanguage());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		setUpMenu();
		
		// These calls only start asynchronous work; their results arrive later through observers
		// and listeners, in no fixed order.
		checkVersion();
		retrieveLocation();
		retrieveBaiduLocation();
		pingGoogle();
		// Push registration runs only for a logged-in user, using the stored app key.
		if (myPref.isLoggedIn())
			GCMHandler.Init(this, myPref.getAppKey());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Return to the sign-in screen when the user is no longer logged in.
		if(!myPref.isLoggedIn()) {
			Intent i = new Intent(ActivityMain.this, ActivitySignIn.class);
			startActivity(i);
			// finish() removes this screen so Back from sign-in does not return to it.
			finish();
		}
	}

	/**
	 * Shared by all seven menu items: the tapped item plays a scale animation and the chosen
	 * action runs in the Runnable handed to getScaleAnim. Branches that return skip the closeMenu
	 * at the end: profile closes the menu itself after its requests finish, offline errors leave
	 * it open, and logout closes it in doLogOut.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
				public void run() {
					if (view == itemHome) {
						showHome(false);
					} else if (view == itemProfile){
						loadProfile();
						return;
					} else if (view == itemSetting){
						// Settings, server, support and more-apps each need a connection; when
						// offline an info dialog is shown and the page is not changed. The dialog
						// is read back from the clicked button's tag to dismiss it.
						if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
							ActivityUtils.showInfoDialog(mContext,
									mContext.getResources().getString(R.string.error_no_internet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Dialog d = (Dialog) v.getTag();
											d.dismiss();
										}
									});
							return;
						}
						
						mCurrentFragment = new FragmentLeftSettings ();
						changeFragment(mCurrentFragment, getResources().getString(R.string.page_title_settings));
						// The back icon marks a non-home page; the header button then returns home
						// instead of opening the menu.
						headerLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_header_back));
					} else if (view == itemServer){
						if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
							ActivityUtils.showInfoDialog(mContext,
									mContext.getResources().getString(R.string.error_no_internet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Dialog d = (Dialog) v.getTag();
											d.dismiss();
										}
									});
							return;
						}
						
						mCurrentFragment = new FragmentLeftServer ();
						changeFragment(mCurrentFragment, getResources().getString(R.string.page_title_server));
						headerLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_header_back));
					} else if (view == itemSupport){
						if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
							ActivityUtils.showInfoDialog(mContext,
									mContext.getResources().getString(R.string.error_no_internet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Dialog d = (Dialog) v.getTag();
											d.dismiss();
										}
									});
							return;
						}
						
						mCurrentFragment = new FragmentLeftSupport ();
						changeFragment(mCurrentFragment, getResources().getString(R.string.page_title_support));
						headerLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_header_back));
					} else if (view == itemMoreApps){
						if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
							ActivityUtils.showInfoDialog(mContext,
									mContext.getResources().getString(R.string.error_no_internet),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Dialog d = (Dialog) v.getTag();
											d.dismiss();
										}
									});
							return;
						}

						mCurrentFragment = new FragmentLeftMoreApps();
						changeFragment(new FragmentLeftMoreApps(),
								getResources().getString(R.string.page_title_moreapps));
						headerLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_header_back));
					} else if (view == itemLogout){
						// Signing out asks first: the confirm button dismisses the dialog and
						// calls doLogOut, the cancel button only dismisses it.
						ActivityUtils.showYesNoDialog(ActivityMain.this, getString(R.string.label_confirm_logout), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Dialog d = (Dialog) v.getTag();
								d.dismiss();
								doLogOut();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Dialog d = (Dialog) v.getTag();
								d.dismiss();
							}
						}, getResources().getString(R.string.button_label_signout), getResources().getString(R.string.button_label_cancel));
						return;
					}

				// Reached only after a page change or home, closing the menu over the new page.
				resideMenu.closeMenu();
				}
			});

			view.startAnimation(anim);

		}
	};

	/**
	 * Both callbacks are empty; the listener is registered but does nothing on open or close.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
		}

		@Override
		public void closeMenu() {
		}
	};

	private void setUpMenu() {

		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		// Sets how far the content view is scaled while the menu is open.
		resideMenu.setScaleValue(0.5f);

		LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// create menu items;
		headerSideMenu = inf.inflate(R.layout.include_profile_pic, null);
		
		// The density is truncated to a whole number, so at density 2.0 the header gets 20 px top
		// and 40 px bottom padding.
		int dp = (int) getResources().getDisplayMetrics().density; // margin in pixels
		headerSideMenu.setPadding(0, 10*dp, 0, 20*dp);
		
		txtProfileName = (TextView) headerSideMenu.findViewById(R.id.txtProfileName);
		txtProfileName.setText(myPref.getName());
		
		imgAvatar = (ImageView) headerSideMenu.findViewById(R.id.imgAvatar);
		// Tapping the profile header loads the profile, the same as the profile menu item.
		headerSideMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					public void run() {
						loadProfile();
					}
				});

				v.startAnimation(anim);
			}
		});
		resideMenu.addHeaderMenuItem(headerSideMenu);
		// Needs txtProfileName and imgAvatar, which are found just above.
		reloadAvatar();
		
		// Footer (Version Name)
		View footer = inf.inflate(R.layout.include_footer, null);
		String appVersionName = AppUtils.getAppVersionName(this);
		// The footer text joins two string resources, a fixed version label and the version name
		// reported by AppUtils.
		String strVersionName = String.format("%s 2.5.5 - %s %s", getResources().getString(R.string.label_footer_version), getResources().getString(R.string.label_footer_version_build), appVersionName);
		TextView txtVersionName = (TextView) footer.findViewById(R.id.txtVersionName);
		txtVersionName.setText(strVersionName);
		resideMenu.addFooterMenuItem(footer);

		// Menu Items
		itemHome = new ResideMenuItem(this, R.drawable.icon_left_home, getResources().getString(R.string.page_title_home));
		itemProfile = new ResideMenuItem(this, R.drawable.icon_left_profile, getResources().getString(R.string.page_title_profile));
		itemSetting = new ResideMenuItem(this, R.drawable.icon_left_setting, getResources().getString(R.string.page_title_settings));
		itemServer = new ResideMenuItem(this, R.drawable.icon_left_server, getResources().getString(R.string.page_title_server));
		itemSupport = new ResideMenuItem(this, R.drawable.icon_left_support, getResources().getString(R.string.page_title_support));
		itemMoreApps = new ResideMenuItem(this, R.drawable.icon_left_more_apps, getResources().getString(R.string.page_title_moreapps));
		itemLogout = new ResideMenuItem(this, R.drawable.icon_left_sign_out, getResources().getString(R.string.page_title_logout));

		itemHome.setOnClickListener(clickListener);
		itemProfile.setOnClickListener(clickListener);
		itemSetting.setOnClickListener(clickListener);
		itemServer.setOnClickListener(clickListener);
		itemSupport.setOnClickListener(clickListener);
		itemMoreApps.setOnClickListener(clickListener);
		itemLogout.setOnClickListener(clickListener);

		// Every item goes to the left side, and the items appear in the order they are added here.
		resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemProfile, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSetting, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemServer, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSupport, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemMoreApps, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemLogout, ResideMenu.DIRECTION_LEFT);

		// These header views come from the activity's own layout, not from the menu.
		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
		// The right header button is hidden but still takes its space.
		headerRightMenu.setVisibility(View.INVISIBLE);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Open the menu on the home page, otherwise go back to the home page
				if (mCurrentFragment instanceof FragmentLeftHome){
					resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
				} else
					showHome(false);
			}
		});

		headerTitle = (TextView) findViewById(R.id.header_title); 

		// Right swipes are disabled; every item is on the left side, so only the left menu can be
		// swiped open.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		// The first page is home, which also makes the header button open the menu from the start.
		mCurrentFragment = new FragmentLeftHome();
		changeFragment(mCurrentFragment, getResources().getString(R.string.app_name));
	}

	/**
	 * Replaces the page in R.id.main_fragment and sets the header title; it does not touch
	 * mCurrentFragment or the header icon, which callers set themselves. The keyboard is hidden
	 * first so it does not stay over the new page.
	 */
	private void changeFragment(Fragment targetFragment, String aTitle){
		hideKeyboard();

		headerTitle.setText(aTitle);
		// Clears the menu's ignored view list so views registered by the previous page do not stay
		// registered.
		resideMenu.clearIgnoredViewList();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.main_fragment, targetFragment, "fragment")
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		.commit();
	}

	public ResideMenu getResideMenu(){
		return resideMenu;
	}

	/**
	 * Shows the home page and resets the header icon; with isRestart true the activity is then
	 * rebuilt so onCreate runs again, reapplying the saved language and rebuilding the menu.
	 */
	public void showHome(boolean isRestart) {
		mCurrentFragment = new FragmentLeftHome();
		changeFragment(mCurrentFragment, getResources().getString(R.string.app_name));
		headerLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_header_reside));
	
		if (isRestart){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				recreate(); 
			} else {
				// Before HONEYCOMB, recreate() is not available, so a fresh copy is started with
				// the same extras and this one finished.
				Intent i = new Intent(ActivityMain.this, ActivityMain.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtras(ActivityMain.this.getIntent());
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Gets the preferences instance again and refreshes the menu header's name and avatar from it;
	 * any exception is printed and ignored, leaving the old values shown.
	 */
	public void reloadAvatar(){
		try{
			myPref = PreferencesUtil.getInstance(mContext);
			txtProfileName.setText(myPref.getName());
			JImageLoader.displayImage(myPref.getAvatar(), imgAvatar, JImageLoader.KAvatarOptions);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes only the name shown in the menu header; the stored name is left as it is.
	 */
	public void reloadProfileName(String aName){
		txtProfileName.setText(aName);
	}

	// Retrieve long & lat and the country code of the device location
	private void retrieveLocation(){
		LocationUtil.LocationResult locationResult = new LocationUtil.LocationResult() {
			@Override
			public void gotLocation(Location pLocation) {
				//Got the location!
				if (pLocation != null) {
					LocationUtil.setMyLocation(pLocation);
					LocationUtil.setCountryCode(LocationUtil.getCountryCode(ActivityMain.this, pLocation));
				}
			}
		};
		LocationUtil locationUtil = new LocationUtil();
		locationUtil.fetchLocation(this, locationResult);
	}
	
	/**
	 * The Baidu client reports every 1000 ms with GPS enabled and bd09ll coordinates; BDLocHandler
	 * stops it after the first fix.
	 */
	private void retrieveBaiduLocation(){
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(locHandler);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * Sends the logout request with the stored app key; on completion the local session is cleared
	 * whatever status the server returns, but only if the device is online. When offline, an error
	 * is shown and the user stays logged in.
	 */
	private void doLogOut(){
		showLoadingDialog(getResources().getString(R.string.loading));
		final NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				
				dismissLoadingDialog();
				if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
					ActivityUtils.showInfoDialog(mContext,
							mContext.getResources().getString(R.string.error_no_internet),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Dialog d = (Dialog) v.getTag();
									d.dismiss();
								}
							});
					return;
				}
				
				// The menu is closed, local login data is cleared, sign-in is opened and this
				// screen finished, in that order, so onResume does not run again here.
				resideMenu.closeMenu();
				
				myPref.logout(mContext);
				Intent i = new Intent(mContext, ActivitySignIn.class);
				startActivity(i);
				finish();
				
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {

			}
		});
		
		mTask.addPostParam("app_key", PreferencesUtil.getInstance(this).getAppKey());
		mTask.postUserLogOut();
	}
	
	/**
	 * Records whether the ping succeeded: HTTP 200 stores true, any other status or an exception
	 * stores false, and a cancel leaves the stored value unchanged.
	 */
	private void pingGoogle(){
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				try{
					LocationUtil.setPingGoogleSuccess(aResponse.Status() == HttpURLConnection.HTTP_OK);
				}catch (Exception ex){
					ex.printStackTrace();
					LocationUtil.setPingGoogleSuccess(false);
				}
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
							
			}
		});
		
		mTask.pingGoogle();
	}

	// Check App version when app startup
	private void checkVersion(){
		
		// On HTTP 200 reads the data object; all four keys are read before anything is stored, so
		// a missing key throws, is caught, and nothing is saved or compared. Any other status is
		// ignored silently.
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				try{
					if (aResponse.Status() == HttpURLConnection.HTTP_OK){
						String mContent = new String(aResponse.Content());
						JSONObject objResponse = new JSONObject(mContent);
						JSONObject objV = objResponse.getJSONObject("data");
						String linkStore = objV.getString("link_store");
						String chinaLinkStore = objV.getString("china_link_store");
						String build = objV.getString("build");
						String desc = objV.getString("description");
						PreferencesUtil.getInstance(ActivityMain.this).setAppDescription(desc);
						PreferencesUtil.getInstance(ActivityMain.this).setLinkStore(linkStore);
						PreferencesUtil.getInstance(ActivityMain.this).setChinaLinkStore(chinaLinkStore);
						// Compares the server build with the installed version and may show the
						// update dialog.
						checkVersion(build, linkStore);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
							
			}
		});
		
		mTask.getAppVersions();
	}
	
	/**
	 * First of three chained requests; the loading dialog shown here stays up until
	 * loadLanguageList finishes or a step fails.
	 */
	private void loadProfile(){
		showLoadingDialog(getResources().getString(R.string.loading));
		final NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				
				// Connectivity is checked again after the request returns; when offline the dialog
				// is closed and the chain stops.
				if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
					dismissLoadingDialog();
					ActivityUtils.showInfoDialog(mContext,
							mContext.getResources().getString(R.string.error_no_internet),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Dialog d = (Dialog) v.getTag();
									d.dismiss();
								}
							});
					return;
				}
				
				// A non-200 status ends the chain with a short server error toast.
				if (aResponse.Status() != HttpURLConnection.HTTP_OK){
					dismissLoadingDialog();
					ActivityUtils.showToastShort(ActivityMain.this, getResources().getString(R.string.error_server_not_found));
				} else {
					try{
						String content = new String(aResponse.Content());
						Profile p = Profile.parseProfile(content);
						// The parsed profile is passed on to the next request; the loading dialog
						// stays open.
						loadCountryList(p);
					} catch (Exception ex){
						dismissLoadingDialog();
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
				
			}
		});

		mTask.addPostParam("app_key", PreferencesUtil.getInstance(mContext).getAppKey());
		mTask.getProfile();
	}
	
	/**
	 * Second link of the profile chain: fetches countries, then hands the profile and list to
	 * loadLanguageList.
	 */
	private void loadCountryList(final Profile aProfile){
		final NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				
				if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
					dismissLoadingDialog();
					ActivityUtils.showInfoDialog(mContext,
							getResources().getString(R.string.error_no_internet),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Dialog d = (Dialog) v.getTag();
									d.dismiss();
								}
							});
					return;
				}
				
				if (aResponse.Status() != HttpURLConnection.HTTP_OK){
					dismissLoadingDialog();
					ActivityUtils.showToastShort(ActivityMain.this, getResources().getString(R.string.error_server_not_found));
				} else {
					try{
						final String mContent = new String(aResponse.Content());
						final ArrayList<Country> listCountry = (ArrayList<Country>) Country.parseCountries(mContent);
						// The first parsed entry is dropped from the list; an empty list throws
						// here, is caught below, and the dialog is dismissed.
						listCountry.remove(0);

						loadLanguageList(aProfile, listCountry);
					} catch (Exception ex){
						dismissLoadingDialog();
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
				
			}
		});
		mTask.getCountryList();
	}
	
	/**
	 * Last link of the profile chain: fetches languages and opens the profile page built from all
	 * three results.
	 */
	private void loadLanguageList(final Profile aProfile, final ArrayList<Country> listCountry){
		final NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				
				if(!AppUtils.IsNetworkConnected(ActivityMain.this)) {
					dismissLoadingDialog();
					ActivityUtils.showInfoDialog(mContext,
							getResources().getString(R.string.error_no_internet),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Dialog d = (Dialog) v.getTag();
									d.dismiss();
								}
							});
					return;
				}
				
				if (aResponse.Status() != HttpURLConnection.HTTP_OK){
					dismissLoadingDialog();
					ActivityUtils.showToastShort(ActivityMain.this, getResources().getString(R.string.error_server_not_found));
				} else {
					try{
						final String content = new String(aResponse.Content());
						final ArrayList<Language> listLanguage = (ArrayList<Language>) Language.parseLanguages(content);
						// The profile page gets the profile, countries and languages from the
						// three requests, then takes the back icon, the menu closes and the dialog
						// is dismissed.
						mCurrentFragment = FragmentLeftProfile.newInstance(aProfile, listCountry, listLanguage);
						changeFragment(mCurrentFragment, getResources().getString(R.string.page_title_profile));
						
						headerLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.icon_header_back));

						resideMenu.closeMenu();
						dismissLoadingDialog();
					} catch (Exception ex){
						dismissLoadingDialog();
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
				
			}
		});
		mTask.getLanguageList();
	}

	/**
	 * The build string has its dots removed and is read as an integer: "1.2.3" becomes 123 and is
	 * compared with the installed version code, with a larger value showing the dialog. A
	 * non-numeric build throws NumberFormatException, which the caller's catch prints.
	 */
	private void checkVersion(String pBuild, final String linkStore){
		int i = Integer.parseInt(pBuild.replace(".", ""));
		if (i > AppUtils.getAppVersionCode(this)){
			showNewVersionDialog(linkStore);
		}
	}

	/**
	 * Update opens the store link and finishes this activity; Later only closes the dialog.
	 */
	private void showNewVersionDialog(final String linkStore){
		new AlertDialog.Builder(this)
		.setTitle("New Version Available")
		.setMessage("Please update for the new version MyWelraNor App.")
		.setPositiveButton(getResources().getString(R.string.button_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkStore));
				startActivity(browserIntent);
				finish();
			}
		}).setNegativeButton(getResources().getString(R.string.button_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		})
		.setIcon(android.R.drawable.ic_dialog_info)
		.show();
	}

	/**
	 * Posted to the main-thread handler so it can be called from request callbacks.
	 */
	private void showLoadingDialog(final String message){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoadingDialog = ProgressDialog.show(mContext, getResources().getString(R.string.app_name), message);
			}
		});
	}

	/**
	 * Dismisses only the dialog last shown; a null reference means none has been shown yet.
	 */
	private void dismissLoadingDialog(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null){
					mLoadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Hides the keyboard for the focused view, if any, and sets the window to keep it hidden;
	 * failures are printed and ignored.
	 */
	private void hideKeyboard(){
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Code from here is for the ResideMenu
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the menu first, which handles swipes and passes the rest on.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
			
		if (resideMenu.isOpened()){
			resideMenu.closeMenu();
			return;
		}
	
		// Back from any other page returns to the home page
		if (!(mCurrentFragment instanceof FragmentLeftHome)) {
			showHome(false);
			return;
		}

		// Confirming exit finishes the activity; cancelling only dismisses the dialog.
		ActivityUtils.showYesNoDialog(ActivityMain.this, getString(R.string.label_confirm_exit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMain.this.finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog d = (Dialog) v.getTag();
				d.dismiss();
			}
		}, getResources().getString(R.string.button_label_quit), getResources().getString(R.string.button_label_cancel));
	}
	
	
	@Override
	protected void onDestroy() {
		// The client may still be running if no fix arrived before the activity was destroyed.
		if(mLocClient.isStarted()){
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Stores the first Baidu fix and its country code in LocationUtil, then stops the client. Both
	 * this and retrieveLocation call setMyLocation, so whichever result arrives last is the stored
	 * location.
	 */
	private class BDLocHandler implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation loc) {
			// Only the first received location is stored
			if (!isRetrieved){
				LocationUtil.setMyLocation(loc);
				LocationUtil.setBDCountryCode(LocationUtil.getBDCountryCode(loc));
				// Stopping after the first fix ends the one-second updates requested in
				// retrieveBaiduLocation.
				if (mLocClient != null)
					mLocClient.stop();
				isRetrieved = true;				
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
}
