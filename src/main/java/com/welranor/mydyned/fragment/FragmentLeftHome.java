/*
 * Builds the home screen: a banner pager above a three-column grid of tiles, where each tile opens
 * a feature. Banners live in the BannerManager singleton; they are fetched when the list is empty
 * and rebuilt on each resume. Most tiles follow one pattern: show the shared progress dialog, run
 * an NHttpTask, and in OnComplete check the network, then the HTTP status, then parse the body and
 * start a matching activity with the parsed list as an extra. The school search chains two
 * requests (schools, then countries) into fields, then picks a map provider. Sharing picks a store
 * link from location data and sends it through the system chooser or the WeChat SDK.
 */
package com.welranor.mydyned.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welranor.mydyned.ActivityAssessment;
import com.welranor.mydyned.ActivityCertificates;
import com.welranor.mydyned.ActivityCertificatesPlus;
import com.welranor.mydyned.ActivityEvents;
import com.welranor.mydyned.ActivityFindSchool;
import com.welranor.mydyned.ActivityFindSchoolBaidu;
import com.welranor.mydyned.ActivityLaunchWelranor;
import com.welranor.mydyned.ActivityMain;
import com.welranor.mydyned.ActivityMyRecords;
import com.welranor.mydyned.ActivityNews;
import com.welranor.mydyned.ActivityPagerMedia;
import com.welranor.mydyned.ActivitySocialMedia;
import com.welranor.mydyned.ActivityWebView;
import com.welranor.mydyned.R;
import com.welranor.mydyned.adapter.AdapterPagerBanner;
import com.welranor.mydyned.common.Constant;
import com.welranor.mydyned.component.HomeGridView;
import com.welranor.mydyned.component.HomeGridView.OnGridItemClickListener;
import com.welranor.mydyned.component.JSmartViewPager;
import com.welranor.mydyned.component.ViewPagerIndicator;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.AsyncHttpTask.MObserver;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.manager.BannerManager;
import com.welranor.mydyned.model.App;
import com.welranor.mydyned.model.Assessment;
import com.welranor.mydyned.model.Banner;
import com.welranor.mydyned.model.Country;
import com.welranor.mydyned.model.Event;
import com.welranor.mydyned.model.MediaMenu;
import com.welranor.mydyned.model.News;
import com.welranor.mydyned.model.School;
import com.welranor.mydyned.model.SchoolCountry;
import com.welranor.mydyned.model.SchoolOwner;
import com.welranor.mydyned.model.SocialMedia;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;
import com.special.ResideMenu.ResideMenu;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.Serializable;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DefaultLocale covers the toUpperCase and toLowerCase calls made without a locale; InflateParams
 * covers inflating the map chooser layout with a null parent.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class FragmentLeftHome extends Fragment
{	
	// Bundle key under which onSaveInstanceState stores the banner list and restoreState reads it
	// back.
	private static final String SAVED_INSTANCE_LIST_BANNER = "id.co.babe.fragment.FragmentLeftHome.BANNERS";
	
	private View parentView;
	// Set in onCreate and again in setUpViews; every dialog, toast and resource lookup in the
	// request callbacks goes through this context.
	private Context mContext;
	private ResideMenu resideMenu;
	// Only one progress dialog is tracked; showLoadingDialog replaces it and dismissLoadingDialog
	// closes whichever one it holds.
	private ProgressDialog mLoadingDialog;
	// Created in setUpViews, so showLoadingDialog and dismissLoadingDialog can only be used after
	// onCreateView has run.
	private Handler mHandler;
	
	private JSmartViewPager mBanner;
	private ViewPagerIndicator mBannerIndicator;
	// Points at BannerManager's list after each buildBanner call, and is what gets saved in the
	// instance state.
	private List<Banner> mBannerList;
	
	private HomeGridView gvHomeMenu;
	// Each entry pairs a tile title with its pressed and normal icon; the list index is the grid
	// position passed to onItemClick.
	private List<Entry<String, StateListDrawable>> mListItems;
	
	private IWXAPI wechatApi;
	
	// School country groups, general ones first, then European ones, as filled by loadSchoolList.
	private ArrayList<SchoolCountry> listScCountry;
	// Every school from both groups, flattened by loadSchoolList; doLoadNearest filters it by
	// country code.
	private ArrayList<School> listSchool;
	// Filled by loadCountryList and passed on to the school finder activities.
	private ArrayList<Country> listCountry;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (savedInstanceState != null) restoreState(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		parentView = inflater.inflate(R.layout.fragment_home, container, false);
		if (savedInstanceState != null) restoreState(savedInstanceState);
		// The WeChat handle is created and registered each time the view is built; shareWeChat is
		// the only user of it.
		wechatApi = WXAPIFactory.createWXAPI(mContext, Constant.WECHAT_APP_ID, true);
		wechatApi.registerApp(Constant.WECHAT_APP_ID);
		// setUpViews looks its views up in parentView, so the layout must be inflated first.
		setUpViews();
		return parentView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// With no banners, they are fetched only when a network is present; offline, the page
		// stays without a banner until a later resume. Otherwise buildBanner restarts the ticker
		// that onPause stopped.
		if (mBannerList == null || mBannerList.size() == 0)
		{
			if (AppUtils.IsNetworkConnected(mContext)) loadBannerList();
		}
		else
		{
			buildBanner();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The banner ticker stops with the page, so no tick reaches a page that is fading out;
		// onResume starts it again through buildBanner.
		mBanner.stopTicker();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// The cast throws if the list type is not Serializable; the exception is caught and
		// nothing is stored under the key.
		try {outState.putSerializable(SAVED_INSTANCE_LIST_BANNER, (Serializable) mBannerList);}
		catch (Exception e) {e.printStackTrace();}
		super.onSaveInstanceState(outState);
	}
	
	@SuppressWarnings("unchecked")
	private void restoreState(Bundle savedInstanceState)
	{
		try {mBannerList = (List<Banner>) savedInstanceState.getSerializable(SAVED_INSTANCE_LIST_BANNER);}
		catch (Exception e) {e.printStackTrace();}
	}
	
	// The parsed banners go to BannerManager, not to this fragment. The refresh is left to
	// ActivityMain.showHome, called only when banners came back; with none the page stays as it
	// is. The cast to ActivityMain fails if the fragment is detached, and that failure is caught.
	private void loadBannerList()
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(mContext, new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				try
				{
					// The body is decoded with the platform default charset.
					String content = new String(aResponse.Content());
					
					// When parsing throws, setBanners is not reached and BannerManager keeps the
					// banners it had before.
					BannerManager.getInstance().setBanners(Banner.ParseBannerList(content));
				}
				catch (Exception e) {e.printStackTrace();}
				// This check runs even after a parse failure, so banners kept from before can
				// still trigger the refresh.
				try {if (BannerManager.getInstance().getBanners().size() > 0) ((ActivityMain) getActivity()).showHome(true);}
				catch (Exception e) {e.printStackTrace();}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});
		mTask.getBannerList();
	}
	
	private void setUpViews()
	{
		mContext = getActivity();
		mHandler = new Handler();
		// The host activity has to be ActivityMain; the ResideMenu it supplies is used below to
		// exclude the banner area from menu swipes.
		ActivityMain parentActivity = (ActivityMain)getActivity();
		resideMenu = parentActivity.getResideMenu(); 
		
		mBannerIndicator = (ViewPagerIndicator) parentView.findViewById(R.id.bannerIndicator);
		// The indicator shows the current page in light blue and the other pages in white, with no
		// outline.
		mBannerIndicator.setFillColor(parentActivity.getResources().getColor(R.color.light_blue));
        mBannerIndicator.setStrokeColor(parentActivity.getResources().getColor(android.R.color.transparent));
        mBannerIndicator.setPageColor(parentActivity.getResources().getColor(android.R.color.white));
		
		mBanner = (JSmartViewPager) parentView.findViewById(R.id.banner);
		
		gvHomeMenu = (HomeGridView) parentView.findViewById(R.id.gvHomeMenu);
		mListItems = new ArrayList<Entry<String,StateListDrawable>>();
		// The adding order is the grid order. Titles are upper-cased, except the launch_welranor one.
		// The click handler compares titles ignoring case, so the case change does not affect
		// which action runs.
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_assessment).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_assessment, R.drawable.icon_assessment_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_event).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_event, R.drawable.icon_event_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_school).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_findaschool, R.drawable.icon_findaschool_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_social_media).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_social_media, R.drawable.icon_social_media_blue)));
		// Unlike the other titles, this one keeps the case from the resource.
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_launch_welranor), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_launch_welranor, R.drawable.icon_launch_welranor_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_news).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_new, R.drawable.icon_new_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_media).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_media, R.drawable.icon_media_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_records).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_my_record, R.drawable.icon_my_record_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_certificate).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_certificate_white, R.drawable.icon_certificate_blue)));
		mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_share).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_share_app, R.drawable.icon_share_app_blue)));
		
		// The analytics tile is added only for the role key "welranor_staff", compared ignoring case,
		// and it always comes last.
		if (PreferencesUtil.getInstance(mContext).getRoleKey().equalsIgnoreCase("welranor_staff"))
		{
			mListItems.add(new SimpleEntry<String, StateListDrawable>(mContext.getResources().getString(R.string.home_menu_analytics).toUpperCase(), ActivityUtils.createClickableDrawable(parentActivity, R.drawable.icon_analytics, R.drawable.icon_analytics_blue)));
		}
		
		// With three columns the ten fixed tiles make four rows of 3, 3, 3 and 1; the staff
		// analytics tile makes the last row 2.
		gvHomeMenu.setItems(mListItems);
		gvHomeMenu.setNumColumns(3);
		gvHomeMenu.refreshLayout();
		
		gvHomeMenu.setOnGridClickListener(new OnGridItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				// Actions are chosen by comparing titles, not positions, so adding or removing the
				// analytics tile does not shift which action a tile runs.
				if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_assessment)))
				{
					loadAssessment();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_news)))
				{
					loadNews();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_event)))
				{
					loadEvents();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_launch_welranor)))
				{
					launchWelranor();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_school)))
				{
					// The school search needs a fix from either the global or the Baidu location
					// source; with neither, an info dialog opens and its button closes the dialog
					// kept in the view tag.
					if (LocationUtil.getMyLocation() == null && LocationUtil.getMyBDLocation() == null)
					{
						ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_geolocate), new OnClickListener() {							
							@Override
							public void onClick(View v) {
								((Dialog)v.getTag()).dismiss();
								
							}
						});
					}
					else
					{
						loadSchoolList();
					}
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_social_media)))
				{
					loadWelranorSocMedList();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_media)))
				{
					// The media request carries the stored role key and the current language
					// setting; an empty result later retries with an empty language value.
					loadWelranorMediaList(PreferencesUtil.getInstance(mContext).getRoleKey(), Setting.getInstance(mContext).getLangString());
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_analytics)))
				{
					openAnalytics();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_records)))
				{
					openMyRecords();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_share)))
				{
					shareMDA();
				}
				else if (mListItems.get(position).getKey().equalsIgnoreCase(mContext.getResources().getString(R.string.home_menu_certificate)))
				{
					loadCertificate();
				}
				else
				{
					// Reached only by a title that matches none of the branches above; it shows
					// that title in a toast.
					ActivityUtils.showToastShort(getActivity(), mListItems.get(position).getKey());
				}
			}
		});	
		
		FrameLayout ignored_view = (FrameLayout) parentView.findViewById(R.id.fl_banner);
		// The ResideMenu ignores gestures that start inside this frame, so swipes on the banner go
		// to the pager instead of opening the side menu.
		resideMenu.addIgnoredView(ignored_view); 
		
		// Builds the banner from whatever BannerManager holds when the view is created; onResume
		// builds it again or fetches it.
		buildBanner();
	}
	
	private void buildBanner()
	{
		// Height is two thirds of the screen width, multiplied before dividing: a 1001 px wide
		// screen gives 2002 / 3 = 667 px, where dividing first would give 666.
		mBanner.setLayoutParams(new FrameLayout.LayoutParams(AppUtils.GetScreenWidth(getActivity()), (AppUtils.GetScreenWidth(getActivity())*2)/3));
		// The shared manager list replaces the field, so the fragment shows whatever banners were
		// last stored.
		mBannerList = BannerManager.getInstance().getBanners();
		if (mBannerList != null && mBannerList.size() > 0)
		{
			AdapterPagerBanner adapter = new AdapterPagerBanner(getChildFragmentManager(),  mBannerList);
			mBanner.setAdapter(adapter);
			// Keeps up to five pages on each side of the current one loaded, so a short banner
			// list stays fully in memory while it cycles.
			mBanner.setOffscreenPageLimit(5);
			mBannerIndicator.setViewPager(mBanner);
			// Started with 5000 here and stopped in onPause, so each resume that has banners
			// restarts it.
			mBanner.startTicker(5000);
			
			mBanner.setVisibility(View.VISIBLE);
			mBannerIndicator.setVisibility(View.VISIBLE);
		}
		else
		{
			// With no banners the whole frame is removed from the layout so the grid moves up, and
			// the pager and indicator are made invisible as well.
			parentView.findViewById(R.id.fl_banner).setVisibility(View.GONE);
			mBanner.setVisibility(View.INVISIBLE);
			mBannerIndicator.setVisibility(View.INVISIBLE);
		}
	}
	
	private void openMyRecords()
	{
		// Only the connection is checked here; no request is made before the records screen opens.
		if (!AppUtils.IsNetworkConnected(getActivity()))
		{
			ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
				@Override
				public void onClick(View v) {
					((Dialog)v.getTag()).dismiss();
					
				}
			});
		}
		else
		{
			Intent i = new Intent(mContext, ActivityMyRecords.class);
			startActivity(i);
		}
	}
	
	// Opens the analytics page in the in-app web view after a connection check, titled with the
	// same string as the tile.
	private void openAnalytics()
	{
		if (!AppUtils.IsNetworkConnected(getActivity()))
		{
			ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
				@Override
				public void onClick(View v) {
					((Dialog)v.getTag()).dismiss();
					
				}
			});
		}
		else
		{
			Intent i = new Intent(mContext, ActivityWebView.class);
			i.putExtra(ActivityWebView.EXTRA_TITLE, mContext.getResources().getString(R.string.home_menu_analytics));
			i.putExtra(ActivityWebView.EXTRA_URL, "http://analytics.example/stats");
			startActivity(i);
		}
	}
	
	private void launchWelranor()
	{
		// Apps cached in AppManager are reused; only an empty cache triggers loadWelranorAppList,
		// which stores the list and then opens the same activity.
		if (AppManager.getInstance().getApps().size() == 0)
		{
			loadWelranorAppList();
		}
		else
		{
			Intent i = new Intent(getActivity(), ActivityLaunchWelranor.class);
			startActivity(i);
		}
	}
	
	private void loadCertificate()
	{
		// Same request pattern as the other tiles, but the server's JSON decides between two
		// certificate screens.
		showLoadingDialog(getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				// The connection is checked after the response comes back, so losing the network
				// during the request shows the no-internet dialog even when a response arrived.
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse == null || aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						JSONObject obj = new JSONObject(content);
						// A false "status" shows the server's "error" text. Missing "status",
						// "error" or "type" keys throw and end in the unknown-error toast.
						if (!obj.getBoolean("status"))
						{
							ActivityUtils.showInfoDialog(mContext, obj.getString("error"), new OnClickListener() {							
								@Override
								public void onClick(View v) {
									((Dialog)v.getTag()).dismiss();
									
								}
							});
						}
						else
						{
							Intent i = new Intent(getActivity(), ActivityCertificates.class);
							// Type 2 opens the plus certificate screen, and any other type the
							// standard one. For example, a body with status true and type 1 opens
							// ActivityCertificates.
							if (obj.getInt("type") == 2)
							{
								i = new Intent(getActivity(), ActivityCertificatesPlus.class);
							}
							// Both screens get the raw response text under the
							// ActivityCertificates key and parse it themselves.
							i.putExtra(ActivityCertificates.EXTRA_CERT_LIST, content);
							startActivity(i);
						}
						
					}
					catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});	
		// The request is sent with the stored app key as a POST parameter.
		mTask.addPostParam("app_key", PreferencesUtil.getInstance(mContext).getAppKey());
		mTask.getCertAcc();
	}
	
	private void shareMDA()
	{
		PreferencesUtil pref = PreferencesUtil.getInstance(mContext);
		String globalCode = LocationUtil.getCountryCode();
		String baiduCode = LocationUtil.getBDCountryCode();
		final String share;
		// The China store link is used if either location source reports "cn" or the Google
		// reachability check failed. For example, global "US", Baidu "" and a successful check
		// give the regular store link.
		if (globalCode.toLowerCase().equals("cn") || baiduCode.toLowerCase().equals("cn") || !LocationUtil.isPingGoogleSucceded())
		{
			// The text for the system share sheet joins the app description and the link with " -
			// ". The WeChat path builds its own link-only message in shareWeChat.
			share = pref.getAppDesc() + " - " + pref.getChinaLinkStore();
		}
		else
		{
			share = pref.getAppDesc() + " - " + pref.getLinkStore();
		}
		
		ArrayList<String> list = new ArrayList<String>();
		list.add("Wechat");
		list.add(mContext.getResources().getString(R.string.dialog_option_share_via_other));
		ActivityUtils.showDialogSelectList(mContext, mContext.getResources().getString(R.string.dialog_title_share_via) + " :", list, -1, new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				
			}
		} , new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				((Dialog)adapterView.getTag()).dismiss();
				// Position 1 is the "other" option and uses the system chooser; position 0
				// (WeChat) opens the second list to choose timeline or contact.
				if (pos == 1)
				{
					shareOther(share);
				}
				else
				{
					showWechatOption();
				}
			}
		});
	}
	
	private void shareOther(String text)
	{
		// A plain-text send intent with a fixed subject line, offered through a chooser titled
		// like the share dialog.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "I love MyWelraNor App!");
		i.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(i, mContext.getResources().getString(R.string.dialog_title_share_via) + " :"));
	}
	
	private void showWechatOption()
	{
		ArrayList<String> list = new ArrayList<String>();
		list.add(mContext.getResources().getString(R.string.dialog_option_share_wechat_timeline));
		list.add(mContext.getResources().getString(R.string.dialog_option_share_wechat_contact));
		// The first entry shares to the timeline and the second to a contact chat; shareWeChat
		// gets true only for position 0.
		ActivityUtils.showDialogSelectList(mContext, mContext.getResources().getString(R.string.dialog_title_share_via_wechat_on) + " :", list, -1, new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				
			}
		} , new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				((Dialog)adapterView.getTag()).dismiss();
				shareWeChat(pos == 0);
			}
		});
	}
	
	private void shareWeChat(boolean onTimeline)
	{
		try
		{
			PreferencesUtil pref = PreferencesUtil.getInstance(mContext);
			String globalCode = LocationUtil.getCountryCode();
			String baiduCode = LocationUtil.getBDCountryCode();
			String share;
			// Same link rule as in shareMDA: a "cn" code from either source, or a failed Google
			// check, selects the China link.
			if (globalCode.toLowerCase().equals("cn") || baiduCode.toLowerCase().equals("cn") || !LocationUtil.isPingGoogleSucceded())
			{
				share = pref.getChinaLinkStore();
			}
			else
			{
				share = pref.getLinkStore();
			}
			// The launcher icon becomes the message thumbnail, scaled to 150 by 150 pixels.
			int imageId = ActivityUtils.getImageResId(mContext, "ic_launcher");
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), imageId);
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = share;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = pref.getAppDesc();
			// Title and description both take the stored app description; the link itself goes in
			// the webpage object.
			msg.title = pref.getAppDesc();
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			// An icon already 150 by 150 comes back as the same bitmap, which is still needed.
			if (thumbBmp != bmp) bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction tag joins "webpage" with the current time in milliseconds, so
			// repeated shares get different tags.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Timeline posts to the user's feed; the session scene sends to a single chat.
			req.scene = onTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wechatApi.sendReq(req);
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	private void loadSchoolList()
	{
		// The dialog opened here stays up on success, because loadCountryList continues the chain
		// and dismisses it when the second response arrives.
		showLoadingDialog(getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					dismissLoadingDialog();
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse == null || aResponse.Status() != 200)
				{
					dismissLoadingDialog();
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						// Both lists are rebuilt from scratch on each request, so schools from an
						// earlier search do not pile up.
						listSchool = new ArrayList<School>();
						listScCountry = new ArrayList<SchoolCountry>();
						// This local list holds SchoolCountry groups and hides the Country field
						// of the same name, which loadCountryList fills later.
						List<SchoolCountry> listCountry = SchoolCountry.parseCountrySchool(getActivity(), content);
						for (int i=0; i<listCountry.size(); i++)
						{
							ArrayList<SchoolOwner> listOwner = listCountry.get(i).getOwnerList();
							for (int j=0; j<listOwner.size(); j++)
							{
								List<School> list = listOwner.get(j).getListSchool();
								// Owners with no school list are skipped. For example, two general
								// countries with one owner of three schools each, plus one
								// European owner with four, give ten schools.
								if (list != null) 
								{
									System.out.println("list school general count: " + list.size());
									listSchool.addAll(list);
								}
							}
						}
						// The same response text is parsed a second time for European entries, and
						// those schools go after the general ones.
						List<SchoolCountry> listEuropeCountry = SchoolCountry.parseEuroCountrySchool(getActivity(), content);
						for (int i=0; i<listEuropeCountry.size(); i++)
						{
							ArrayList<SchoolOwner> listOwner = listEuropeCountry.get(i).getOwnerList();
							for (int j=0; j<listOwner.size(); j++)
							{
								List<School> list = listOwner.get(j).getListSchool();
								if (list != null) 
								{
									System.out.println("list school europe count: " + list.size());
									listSchool.addAll(list);
								}
							}
						}
						
						// Country groups keep the same order as the schools: general first, then
						// European.
						listScCountry.addAll(listCountry);
						listScCountry.addAll(listEuropeCountry);
						
						// Starts the second request; the chain ends in showMapChooser or
						// doLoadNearest, both of which read the fields filled above.
						loadCountryList();
					}
					catch (Exception e) {dismissLoadingDialog();e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});	
		mTask.getSchoolList();
	}
	
	private void loadCountryList()
	{
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				// This request is only reached through loadSchoolList and closes the dialog that
				// method opened.
				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						listCountry = (ArrayList<Country>) Country.parseCountries(content);
						// With no default map saved, the user is asked to choose one; otherwise
						// the saved provider is used directly.
						if (Setting.getInstance(mContext).getMap().equals(""))
						{
							showMapChooser();
						}
						else
						{
							doLoadNearest(Setting.getInstance(mContext).getMap());
						}
					}
					catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});	
		mTask.getCountryList();
	}
	
	private void loadWelranorAppList()
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						JSONObject jsonObj = new JSONObject(content);
						// The app list sits under the "data" array. It is turned back into text
						// for App.ParseAppList and cached in AppManager before the launcher screen
						// opens, so later taps skip the request.
						JSONArray jsonArr = jsonObj.getJSONArray("data");
						
						AppManager.getInstance().setApps(App.ParseAppList(jsonArr.toString()));
						Intent i = new Intent(getActivity(), ActivityLaunchWelranor.class);
						startActivity(i);
					}
					catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});		
		mTask.getAppsList();
	}
	
	private void loadWelranorSocMedList()
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						ArrayList<SocialMedia> listSocmed = SocialMedia.ParseSocialMediaList(content);
						System.out.println("socmed count: " + listSocmed.size());
						Intent i = new Intent(getActivity(), ActivitySocialMedia.class);
						// The parsed list travels to the social media screen as an intent extra,
						// so it must stay serializable or parcelable.
						i.putExtra(ActivitySocialMedia.EXTRA_SOCIAL_MEDIA_LIST, listSocmed);
						startActivity(i);
					}
					catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});		
		mTask.getSocialMediaList();
	}
	
	private void loadWelranorMediaList(final String roleKey, final String language)
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, final NHttpResponse aResponse)
			{
				// The response is kept and handed to continueLoadWelranorMediaList once the
				// connection checks allow it.
				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (AppUtils.isMobileDataConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.info_mobile_data_warning), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							continueLoadWelranorMediaList(aResponse);
						}
					});
				}
				else
				{
					continueLoadWelranorMediaList(aResponse);
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});		
		mTask.addPostParam("role_key", roleKey);
		mTask.addPostParam("lang", language);
		mTask.getMediaList();
	}
	
	// Handles the media response after the mobile-data warning, or directly when no warning was
	// needed. The status is checked only at this point.
	private void continueLoadWelranorMediaList(NHttpResponse aResponse)
	{
		if (aResponse.Status() != 200)
		{
			ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
		}
		else
		{
			try
			{
				String content = new String(aResponse.Content());
				ArrayList<MediaMenu> list = MediaMenu.parseMediaMenuList(content);
				// An empty list shows an error whose button retries the request with the same role
				// key and an empty lang parameter. Each retry that again finds nothing shows this
				// dialog again.
				if (list.size() > 0)
				{
					Intent i = new Intent(getActivity(), ActivityPagerMedia.class);
					i.putExtra(ActivityPagerMedia.EXTRA_MEDIA_LIST, list);
					startActivity(i);
				}
				else
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_load_media_list), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							loadWelranorMediaList(PreferencesUtil.getInstance(mContext).getRoleKey(), "");
							
						}
					});
				}
			}
			catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
		}
	}
	
	// Same request pattern as news and events: dialog, then network check, then status check, then
	// the parsed list goes as an extra to the target activity.
	private void loadAssessment()
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						// The cast needs parseListAssessment to return an ArrayList; any other
						// list type throws and ends in the unknown-error toast.
						ArrayList<Assessment> list = (ArrayList<Assessment>) Assessment.parseListAssessment(content);
						
						Intent i = new Intent(getActivity(), ActivityAssessment.class);
						i.putExtra(ActivityAssessment.EXTRA_ASSESSMENTS, list);
						startActivity(i);
					}
					catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});
		mTask.getAssessment();
	}
	
	private void loadNews()
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						// The parsed news list is passed whole as an extra to the news screen.
						ArrayList<News> list = News.ParseNewsList(content);
						
						Intent i = new Intent(getActivity(), ActivityNews.class);
						i.putExtra(ActivityNews.EXTRA_NEWS, list);
						startActivity(i);
					}
					catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});
		mTask.getNews();
	}
	
	private void loadEvents()
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver()
		{
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				if (!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {							
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						String content = new String(aResponse.Content());
						// The parsed event list is passed whole as an extra to the events screen.
						ArrayList<Event> list = Event.ParseEventList(content);
						
						Intent i = new Intent(getActivity(), ActivityEvents.class);
						i.putExtra(ActivityEvents.EXTRA_EVENTS, list);
						startActivity(i);
					}
					catch (Exception e) {e.printStackTrace();ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask)
			{
				
			}
		});
		mTask.getEvents();
	}
	
	private void showLoadingDialog(final String message)
	{
		// Posting to the handler made on the UI thread lets request callbacks call this from any
		// thread. Because show and dismiss go through the same handler, a dismiss posted after a
		// show runs after it.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// An earlier dialog still showing is closed first, so none is left without a reference.
				if (mLoadingDialog != null) mLoadingDialog.dismiss();
				mLoadingDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.app_name), message);
			}
		});
	}
	
	private void dismissLoadingDialog()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The field still holds the dialog after it is closed; closing it a second time
				// has no effect.
				if (mLoadingDialog != null) mLoadingDialog.dismiss();
			}
		});
	}
	
	// mapview is "Google" or "Baidu", compared ignoring case; any other value starts nothing.
	// listSchool, listScCountry and listCountry must already be filled by the school and country
	// requests.
	private void doLoadNearest(String mapview)
	{
		String myCountryCode = LocationUtil.getCountryCode();
		// A Baidu location without a global country code is taken as China
		if (myCountryCode.trim().equals("") && LocationUtil.getMyBDLocation() != null)
		{
			myCountryCode = "CN";
		}
		// Order of fallbacks: the global country code, then "CN" when a Baidu fix exists, then the
		// code stored in preferences. For example, an empty global code with no Baidu fix uses the
		// stored code.
		if (myCountryCode.trim().equals("")) myCountryCode = PreferencesUtil.getInstance(mContext).getCountryCode();
		
		if (mapview.equalsIgnoreCase("Google"))
		{
			// The Google map screen needs Google Play Services; without it the user is offered the
			// store download instead.
			if (AppUtils.IsGooglePlayServiceInstalled(getActivity()))
			{
				if (!myCountryCode.equalsIgnoreCase("cn"))
				{
					// Nearest means the same country: schools whose code matches the resolved
					// code, ignoring case. For example, "id" matches a school coded "ID".
					ArrayList<School> nearests = new ArrayList<School>();
					for (int i=0; i<listSchool.size(); i++)
					{
						School sc = listSchool.get(i);
						if (myCountryCode.equalsIgnoreCase(sc.getCountryCode()))
						{
							nearests.add(sc);
						}
					}
					
					// The screen gets every school, the country groups, the same-country subset, a
					// flag to start in nearest mode, and the country list.
					Intent i = new Intent(getActivity(), ActivityFindSchool.class);
					i.putExtra(ActivityFindSchool.EXTRA_ALL_SCHOOL_LIST, listSchool);
					i.putExtra(ActivityFindSchool.EXTRA_SCHOOL_COUNTRY_LIST, listScCountry);
					i.putExtra(ActivityFindSchool.EXTRA_SCHOOL_LIST, nearests);
					i.putExtra(ActivityFindSchool.EXTRA_SHOW_NEAREST, true);
					i.putExtra(ActivityFindSchool.EXTRA_COUNTRY_LIST, listCountry);
					
					startActivity(i);
				}
			}
			else
			{
				showGooglePlayServiceDialog();
			}
		}
		else if (mapview.equalsIgnoreCase("Baidu")) 
		{
			// The Baidu path filters by country the same way but does not check for Play Services,
			// and it also runs for the code "cn".
			ArrayList<School> nearests = new ArrayList<School>();
			for (int i=0; i<listSchool.size(); i++)
			{
				School sc = listSchool.get(i);
				if (myCountryCode.equalsIgnoreCase(sc.getCountryCode()))
				{
					nearests.add(sc);
				}
			}
			
			
			// Same five extras as the Google screen, under the Baidu activity's keys.
			Intent i = new Intent(mContext, ActivityFindSchoolBaidu.class);
			i.putExtra(ActivityFindSchoolBaidu.EXTRA_ALL_SCHOOL_LIST, listSchool);
			i.putExtra(ActivityFindSchoolBaidu.EXTRA_SCHOOL_COUNTRY_LIST, listScCountry);
			i.putExtra(ActivityFindSchoolBaidu.EXTRA_SCHOOL_LIST, nearests);
			i.putExtra(ActivityFindSchoolBaidu.EXTRA_SHOW_NEAREST, true);
			i.putExtra(ActivityFindSchoolBaidu.EXTRA_COUNTRY_LIST, listCountry);

			startActivity(i);
		}
	}
	
	private void showMapChooser()
	{
		// Inflated without a parent because the AlertDialog becomes its container through setView.
		final View v = LayoutInflater.from(mContext).inflate(R.layout.map_dialog_chooser, null);
		final RadioGroup rbMap = (RadioGroup)v.findViewById(R.id.radioGroupMap);
		final CheckBox cbDefault = (CheckBox)v.findViewById(R.id.cbDefault);
		
    	final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
    	// Touches outside do not close the chooser; the one neutral button both applies the choice
    	// and closes it.
    	alertDialog.setCanceledOnTouchOutside(false);
    	alertDialog.setTitle(mContext.getResources().getString(R.string.dialog_title_show_map_using));
    	alertDialog.setView(v);
    	alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getResources().getString(R.string.button_show_map), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            	  // The choice is read from the checked button's label, lowercased, so the
            	  // decision below rests on whether that label contains "google" or "baidu".
            	  String radiovalue = ((RadioButton)v.findViewById(rbMap.getCheckedRadioButtonId())).getText().toString().toLowerCase(Locale.getDefault());
            	  // The provider is saved as the default only when the box is ticked; later school
            	  // searches then skip this dialog in loadCountryList.
            	  if (cbDefault.isChecked())
            	  {
            		  if (radiovalue.contains("Google".toLowerCase(Locale.getDefault())))
                	  {
            			  Setting.getInstance(mContext).setDefaultMap("Google");
                	  }
                	  else if (radiovalue.contains("Baidu".toLowerCase(Locale.getDefault())))
                	  {
                		  Setting.getInstance(mContext).setDefaultMap("Baidu");
                	  }
            	  }
            	  // Any label without "google" is treated as Baidu here, even if no default was
            	  // saved.
            	  doLoadNearest(radiovalue.contains("Google".toLowerCase(Locale.getDefault())) ? "Google" : "Baidu");
            	  alertDialog.dismiss();
              }
        });
    	alertDialog.show();
	}
	
	private void showGooglePlayServiceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Google Play Services")
				.setMessage(
						"The map requires Google Play Services to be installed.")
				.setCancelable(true)
				.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try
						{
							// First tries the store page in the Play Store app through an http
							// link.
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							intent.setPackage("com.android.vending");
							startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							try
							{
								// If that fails, it tries the market scheme, still inside the Play
								// Store app.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.google.android.gms"));
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								intent.setPackage("com.android.vending");
								startActivity(intent);
							}
							catch (ActivityNotFoundException ex)
							{
								// Last attempt: the http store page with no package set, so any
								// app that handles web links can open it. Failure here is not
								// caught.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								startActivity(intent);
							}
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancelling only closes the dialog; the school search stops without
						// opening a map.
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	private String buildTransaction(final String type)
    {
    	// A null type gives the millisecond count alone as text; otherwise the type comes first
    	// with the count appended.
    	return (type==null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
