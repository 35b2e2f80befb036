/*
 * Shows schools as markers on a Baidu map and opens a tapped school's detail screen. initView
 * reads lists from the launching intent and creates the MapView. In nearest mode it is centred on
 * the device's Baidu location, otherwise on the first school, and one marker is added per school
 * with the School in its extra bundle. Without a device location, populateDefault filters the full
 * list by country code and populateMap redraws the markers. A marker tap goes through loadDetail,
 * which finds the School by rounded coordinates, fetches its details over HTTP and routes to a
 * detail activity by the stored map setting or through showMapChooser.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Country;
import com.welranor.mydyned.model.School;
import com.welranor.mydyned.model.SchoolCountry;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;

import java.util.ArrayList;
import java.util.Locale;

/**
 * ActivityFindSchool page.
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class ActivityFindSchoolBaidu extends BaseActivity {
	// Static variable
	public static final String EXTRA_COUNTRY_LIST = "com.welranor.mydyned.ActivityFindSchoolBaidu.EXTRA_COUNTRY_LIST";
	public static final String EXTRA_SCHOOL_LIST = "com.welranor.mydyned.ActivityFindSchoolBaidu.EXTRA_SCHOOL_LIST";
	public static final String EXTRA_SCHOOL_COUNTRY_LIST = "com.welranor.mydyned.ActivityFindSchoolBaidu.EXTRA_SCHOOL_COUNTRY_LIST";
	public static final String EXTRA_ALL_SCHOOL_LIST = "com.welranor.mydyned.ActivityFindSchoolBaidu.EXTRA_ALL_SCHOOL_LIST";
	// Chooses the layout of the screen: true centres on the device location and shows the flAction
	// area, false centres on the first entry of EXTRA_SCHOOL_LIST.
	public static final String EXTRA_SHOW_NEAREST = "com.welranor.mydyned.ActivityFindSchoolBaidu.EXTRA_SHOW_NEAREST";
	// Components.
	private ImageButton headerLeftMenu;
	private ImageButton headerRightMenu;
	private TextView headerTitle;
	private FrameLayout mMapLayout;
	private MapView mMapView;
	private BaiduMap mMap;

	private TextView btnShowAllSchool;
	
	// Local variable.
	private ArrayList<Country> listCountry;
	private ArrayList<School> listAllSchool;
	// Set only on the nearest path without a device location, where populateDefault uses it to
	// filter listAllSchool.
	private String selectedcountryCode;
	private ArrayList<School> schools;
	private PreferencesUtil myPref;
	private ArrayList<SchoolCountry> listScCountry;
	// Centre of the map when it is first built; left unset when it opens at zoom 12 without a
	// device location.
	private LatLng target;
	private boolean isNearest;
	
	// Device markers carry "me"=true; school markers carry "me"=false plus the School under
	// "school". A tap is turned back into a coordinate so that loadDetail can find the school
	// again. The pair used here must be the pair loadDetail compares against, which is why both
	// apply the same test: a Baidu location exists and either country code is "cn".
	private BaiduMap.OnMarkerClickListener markerClickHandler = new BaiduMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			if(marker.getExtraInfo().getBoolean("me")){
				Toast.makeText(ActivityFindSchoolBaidu.this, "My location", Toast.LENGTH_SHORT).show();
			}
			else{
				School school = (School) marker.getExtraInfo().getSerializable("school");
				if(LocationUtil.getMyBDLocation() != null && (LocationUtil.getBDCountryCode().equalsIgnoreCase("cn")
						|| LocationUtil.getCountryCode().equalsIgnoreCase("cn"))){
					loadDetail(new LatLng(school.getBaiduLat(), school.getBaiduLong()));
				}
				else{
					loadDetail(new LatLng(school.getLatitude(), school.getLongitude()));					
				}
			}
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The click handler disables this button before it starts the pager activity, and only
		// this call enables it again when the screen comes back.
		btnShowAllSchool.setEnabled(true);
		if(mMapView != null){
			mMapView.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mMapView != null){
			mMapView.onPause();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole layout, re-reads the intent extras and creates a new MapView, so the
		// centre and markers come from the extras again rather than being carried over.
		initView();
	}
	
	@Override
	protected void onCreateHeaderAction() {
	}
	
	/**
	 * Initialize UI component
	 */
	private void initView() {
		setContentView(R.layout.activity_find_school_baidu);
		
		// Header initialization.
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
		headerTitle.setText(getResources().getString(R.string.page_title_school));
		
		this.getSupportActionBar().hide();
		
		btnShowAllSchool = (TextView)findViewById(R.id.txtShowAllSchools);
		btnShowAllSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Runnable handed to ActivityUtils.getScaleAnim does the launch and disables
				// the button, passing the school-by-country list on to the pager.
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					
					@Override
					public void run() {
						btnShowAllSchool.setEnabled(false);
						Intent i = new Intent(ActivityFindSchoolBaidu.this, ActivityPagerFindSchool.class);
						i.putExtra(ActivityPagerFindSchool.EXTRA_SCHOOL_COUNTRY_LIST, listScCountry);
						startActivity(i);
					}
				});
				v.startAnimation(anim);
			}
		});
		
		mHandler = new Handler();
		myPref = PreferencesUtil.getInstance(this);
		
		// Retrieve intent extra
		mMapLayout = (FrameLayout) this.findViewById(R.id.mapLayout);
		// Read into locals first and then copied to the fields below; an extra that was not passed
		// comes back as null.
		@SuppressWarnings("unchecked")
		ArrayList<Country> listCountry = (ArrayList<Country>) getIntent().getSerializableExtra(EXTRA_COUNTRY_LIST);
		@SuppressWarnings("unchecked")
		ArrayList<School> schools = (ArrayList<School>) getIntent().getSerializableExtra(EXTRA_SCHOOL_LIST);
		@SuppressWarnings("unchecked")
		ArrayList<School> listAllSchool = (ArrayList<School>) getIntent().getSerializableExtra(EXTRA_ALL_SCHOOL_LIST);
		@SuppressWarnings("unchecked")
		ArrayList<SchoolCountry> listScCountry = (ArrayList<SchoolCountry>) getIntent().getSerializableExtra(EXTRA_SCHOOL_COUNTRY_LIST);
		isNearest = getIntent().getBooleanExtra(EXTRA_SHOW_NEAREST, false);
		if(!isNearest){
			this.findViewById(R.id.flAction).setVisibility(View.GONE);
		}
		
		Log.d("mytag", String.format("LocationUtil.getCountryCode():  %s", LocationUtil.getCountryCode()));
		Log.d("mytag", String.format("LocationUtil.getBDCountryCode():  %s", LocationUtil.getBDCountryCode()));
		
		this.listCountry = listCountry;
		this.schools = schools;
		this.listAllSchool = listAllSchool;
		this.listScCountry = listScCountry;
		
		School aSchool;
		// With a device location, the map is centred there and one green marker tagged "me"=true
		// marks the device itself.
		if(isNearest){
			if(LocationUtil.getMyBDLocation() != null){
				target = new LatLng(LocationUtil.getMyBDLocation().getLatitude(),
						LocationUtil.getMyBDLocation().getLongitude());
				
				mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(target).build()));
				mMapLayout.addView(mMapView);
				mMap = mMapView.getMap();
				mMap.setOnMarkerClickListener(markerClickHandler);
				
				Bundle info = new Bundle();
				info.putSerializable("me", true);
				OverlayOptions op = new MarkerOptions()
				        .position(new LatLng(LocationUtil.getMyBDLocation().getLatitude(),
												LocationUtil.getMyBDLocation().getLongitude()))
						.title("My location")
				        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_g)).extraInfo(info);
				
				mMap.addOverlay(op);
			}
			else{
				// Without a device location, the map opens at zoom 12 with no target, and
				// populateDefault draws the markers for a chosen country.
				mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().zoom(12f).build()));
				mMapLayout.addView(mMapView);
				mMap = mMapView.getMap();
				mMap.setOnMarkerClickListener(markerClickHandler);
				
				// A stored country code that is blank after trimming falls back to the first
				// country from the extras. For example, a stored "  " selects listCountry.get(0).
				if (myPref.getCountryCode().trim().equals("")) {
					selectedcountryCode = listCountry.get(0).getCountryCode();
				} else {
					selectedcountryCode = myPref.getCountryCode();
					
				}
				
				isNearest = false;
				
				populateDefault(12);
				
			}
		}
		else{
			// The map is centred on the first school, so the school list must hold at least one
			// entry here.
			aSchool = this.schools.get(0);
			if(LocationUtil.getBDCountryCode().equalsIgnoreCase("cn")
					|| LocationUtil.getCountryCode().equalsIgnoreCase("cn")){
				target = new LatLng(aSchool.getBaiduLat(), aSchool.getBaiduLong());				
			}
			else{
				target = new LatLng(aSchool.getLatitude(), aSchool.getLongitude());
			}
			
			mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(target).build()));
			mMapLayout.addView(mMapView);
			mMap = mMapView.getMap();
			mMap.setOnMarkerClickListener(markerClickHandler);
		}
		
		// Adds a marker for every school from the extras on top of whatever the branch above drew.
		// In the no-location case, populateDefault has already cleared the map and drawn that
		// country's schools, and these markers follow them.
		for (int i = 0; i < schools.size(); i++) {
			aSchool = schools.get(i);
			LatLng position;
			if(LocationUtil.getBDCountryCode().equalsIgnoreCase("cn")
					|| LocationUtil.getCountryCode().equalsIgnoreCase("cn")){
				position = new LatLng(aSchool.getBaiduLat(), aSchool.getBaiduLong());				
			}
			else{
				position = new LatLng(aSchool.getLatitude(), aSchool.getLongitude());				
			}
			
			Bundle info = new Bundle();
			info.putSerializable("school", aSchool);
			info.putSerializable("me", false);
			OverlayOptions op = new MarkerOptions()
			        .position(position)
					.title(aSchool.getName())
			        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_welranor)).extraInfo(info);
			
			mMap.addOverlay(op);
		}
	}
	
	// Resolves the country code and shows every school from listAllSchool in that country. A null
	// code becomes the Baidu country code, and an empty result then becomes
	// LocationUtil.getCountryCode(). Matching ignores case, so "CN" and "cn" pick the same
	// schools. When nothing matches, populateMap is not called and only a toast appears.
	private void populateDefault(int zoomLevel) {

		if (selectedcountryCode == null) {
			selectedcountryCode = LocationUtil.getBDCountryCode();
		}
		if (selectedcountryCode != null && selectedcountryCode.equals("")) {
			selectedcountryCode = LocationUtil.getCountryCode();
		}

		ArrayList<School> locs = new ArrayList<School>();
		School sc = null;
		for (int i = 0; i < listAllSchool.size(); i++) {
			sc = listAllSchool.get(i);
			if (selectedcountryCode.equalsIgnoreCase(sc.getCountryCode())) {
				locs.add(sc);
			}
		}

		// True when the chosen code equals either of the two location country codes.
		boolean myCountry = false;
		if (selectedcountryCode.equalsIgnoreCase(LocationUtil.getBDCountryCode())
				|| selectedcountryCode.equalsIgnoreCase(LocationUtil.getCountryCode())) {
			myCountry = true;
		}
		if (locs.size() > 0) {
			populateMap(locs, myCountry, zoomLevel);
		} else {
			Toast.makeText(this,
					"No WelraNor School provided for this country.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	private void populateMap(ArrayList<School> aListSchool, boolean myCountry,
			int zoomLevel) {

		// Removes every overlay first, so each call replaces the markers on screen rather than
		// adding to them.
		mMap.clear();

		for (int i = 0; i < aListSchool.size(); i++) {
			School sch = aListSchool.get(i);
			Bundle info = new Bundle();
			info.putSerializable("school", sch);
			info.putSerializable("me", false);
			LatLng position;
			// Baidu coordinates are used whenever either location country code is "cn", the same
			// test initView applies.
			if (LocationUtil.getBDCountryCode().equalsIgnoreCase("cn")
					|| LocationUtil.getCountryCode().equalsIgnoreCase("cn")) {
				position = new LatLng(sch.getBaiduLat(), sch.getBaiduLong());
			} else {
				position = new LatLng(sch.getLatitude(), sch.getLongitude());
			}

			OverlayOptions op = new MarkerOptions()
					.position(position).title(sch.getName())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_welranor)).extraInfo(info);
			
			mMap.addOverlay(op);
		}

	}
	
	/**
	 * This method is used to calling school detail service.
	 * @param position Use this bean to find out school.
	 */
	private void loadDetail(LatLng position) {
		
		// Looks up the School whose coordinates equal position once both are formatted to four
		// decimals. For example, a stored 31.234567 and a tapped 31.23457 both become "31.2346"
		// and match. The scan covers listAllSchool when it is present, otherwise schools, and it
		// does not stop at a hit, so with duplicate coordinates the last match wins. If nothing
		// matches, no request is sent.
		School finSc = null;
		Log.d("mytag", String.format("position.latitude:  %s", position.latitude));
		Log.d("mytag", String.format("position.longitude:  %s", position.longitude));
		
		// Same test as the marker handler, so the stored pair compared here is the one that
		// produced position.
		if (LocationUtil.getMyBDLocation() != null
				&& (LocationUtil.getBDCountryCode().equalsIgnoreCase("cn")
				|| LocationUtil.getCountryCode().equalsIgnoreCase("cn"))) {
			
			String sLat1, sLong1, sLat2, sLong2;
			if (listAllSchool == null) {
				for (int i = 0; i < schools.size(); i++) {
					// Both sides are formatted with the same default locale, so the decimal
					// separator cannot make equal values differ.
					sLat1 = String.format(Locale.getDefault(), "%.4f", schools.get(i).getBaiduLat());
					sLong1 = String.format(Locale.getDefault(), "%.4f", schools.get(i).getBaiduLong());
					sLat2 = String.format(Locale.getDefault(), "%.4f", position.latitude);
					sLong2 = String.format(Locale.getDefault(), "%.4f", position.longitude);
					
					if (sLat1.equals(sLat2)
							&& sLong1.equals(sLong2)) {
						finSc = schools.get(i);
					}
				}
			} else {
				for (int i = 0; i < listAllSchool.size(); i++) {
					sLat1 = String.format(Locale.getDefault(), "%.4f", listAllSchool.get(i).getBaiduLat());
					sLong1 = String.format(Locale.getDefault(), "%.4f", listAllSchool.get(i).getBaiduLong());
					sLat2 = String.format(Locale.getDefault(), "%.4f", position.latitude);
					sLong2 = String.format(Locale.getDefault(), "%.4f", position.longitude);
					
					if (sLat1.equals(sLat2)
							&& sLong1.equals(sLong2)) {
						finSc = listAllSchool.get(i);
					}
				}
			}
		} else {
			String sLat1, sLong1, sLat2, sLong2;
			if (listAllSchool == null) {
				for (int i = 0; i < schools.size(); i++) {
					
					sLat1 = String.format(Locale.getDefault(), "%.4f", schools.get(i).getLatitude());
					sLong1 = String.format(Locale.getDefault(), "%.4f", schools.get(i).getLongitude());
					sLat2 = String.format(Locale.getDefault(), "%.4f", position.latitude);
					sLong2 = String.format(Locale.getDefault(), "%.4f", position.longitude);
					
					if (sLat1.equals(sLat2)
						&& sLong1.equals(sLong2)) {
						finSc = schools.get(i);
					}
				}
			} else {
				for (int i = 0; i < listAllSchool.size(); i++) {
					
					sLat1 = String.format(Locale.getDefault(), "%.4f", listAllSchool.get(i).getLatitude());
					sLong1 = String.format(Locale.getDefault(), "%.4f", listAllSchool.get(i).getLongitude());
					sLat2 = String.format(Locale.getDefault(), "%.4f", position.latitude);
					sLong2 = String.format(Locale.getDefault(), "%.4f", position.longitude);
					
					if (sLat1.equals(sLat2)
							&& sLong1.equals(sLong2)) {
						finSc = listAllSchool.get(i);
					}
				}
			}
		}
		
		// Copied to a final local so the anonymous observer below can use the matched entry.
		if(finSc != null){
			final School finSc1 = finSc;
			// The loading dialog stays up until OnComplete runs, and OnComplete dismisses it first
			// on every path.
			showLoadingDialog(getResources().getString(R.string.loading));
			NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {
				
				@Override
				public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
					dismissLoadingDialog();
					// Connectivity is checked only after the request completes. The dialog's
					// button dismisses the Dialog stored as the clicked view's tag.
					if (!AppUtils.IsNetworkConnected(ActivityFindSchoolBaidu.this)) {
						ActivityUtils.showInfoDialog(
								ActivityFindSchoolBaidu.this,
								getResources().getString(R.string.error_no_internet),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										((Dialog) v.getTag()).dismiss();
									}
								});
						return;
					}
					
					// Any status other than 200 ends with a toast, and the body is not parsed.
					if (aResponse.Status() != 200) {
						ActivityUtils.showToastShort(
								ActivityFindSchoolBaidu.this,
								getResources().getString(R.string.error_server_not_found));
						return;
					}

					try {
						String content = new String(aResponse.Content());
						// The matched entry's country name and Europe flag are passed to the
						// parser together with the response body.
						School sc = School.parseSchoolObject(content, finSc1.getCountryName(), finSc1.isEurope());
						// A null result means the parser found no school, which is reported
						// separately from exceptions.
						if (sc == null) {
							ActivityUtils.showToastShort(
									ActivityFindSchoolBaidu.this,
									getResources().getString(R.string.error_school_not_found));
						} else {
							// An empty map setting asks every time through showMapChooser, the
							// value compared next opens ActivitySchoolDetail, and any other stored
							// value opens ActivitySchoolDetailBaidu.
							if (Setting.getInstance(ActivityFindSchoolBaidu.this).getMap()
									.equals("")) {
								showMapChooser(sc);
							} else if (Setting.getInstance(ActivityFindSchoolBaidu.this).getMap()
									.equals("Google")) {

								Intent i = new Intent(ActivityFindSchoolBaidu.this, ActivitySchoolDetail.class);
								i.putExtra(ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL, sc);
								startActivity(i);

							} else {
								Intent i = new Intent(ActivityFindSchoolBaidu.this, ActivitySchoolDetailBaidu.class);
								i.putExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL, sc);
								startActivity(i);
							}
						}
					} catch (Exception e) {
						// Any exception from decoding, parsing or starting the detail activity
						// ends in a generic error toast.
						e.printStackTrace();
						ActivityUtils.showToastShort(ActivityFindSchoolBaidu.this, getResources().getString(R.string.error_unknown));
					}
				}
				
				@Override
				public void OnCancelled(AsyncHttpTask aTask) {
				}
			});
			// The school id is the only POST parameter sent to the detail service.
			mTask.addPostParam("id", String.valueOf(finSc.getId()));
			mTask.getSchoolDetail();
		}
	}

	// Asks which map to show the detail on and can save that choice as the default. The checked
	// radio button's label is lower-cased and tested by substring, so a label such as "Baidu Map"
	// counts as Baidu. If the label contains neither name, no default is saved and the Baidu
	// detail screen opens, because only the first name is tested below.
	private void showMapChooser(final School sc) {

		//Inflate the XML layout.
		final View v = LayoutInflater.from(this).inflate(R.layout.map_dialog_chooser, null);
		final RadioGroup rbMap = (RadioGroup) v.findViewById(R.id.radioGroupMap);
		final CheckBox cbDefault = (CheckBox) v.findViewById(R.id.cbDefault);

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Touching outside does not close the dialog, so it ends only through its single neutral
		// button.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(this.getResources().getString(R.string.dialog_title_show_map_using));
		alertDialog.setView(v);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getResources()
				.getString(R.string.button_show_map), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String radiovalue = ((RadioButton) v.findViewById(rbMap
						.getCheckedRadioButtonId()))
						.getText().toString()
						.toLowerCase(Locale.getDefault());
				if(cbDefault.isChecked()){
					if(radiovalue.contains("Google".toLowerCase(Locale.getDefault()))){
						Setting.getInstance(ActivityFindSchoolBaidu.this)
								.setDefaultMap("Google");
					}
					else if(radiovalue.contains("Baidu"
							.toLowerCase(Locale.getDefault()))){
						Setting.getInstance(ActivityFindSchoolBaidu.this)
								.setDefaultMap("Baidu");						
					}
				}
				// Only this substring decides the screen, regardless of whether the checkbox saved
				// a default.
				if (radiovalue.contains("Google".toLowerCase())) {
					Intent i = new Intent(ActivityFindSchoolBaidu.this, ActivitySchoolDetail.class);
					i.putExtra(ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL, sc);
					startActivity(i);
				} else {
					Intent i = new Intent(ActivityFindSchoolBaidu.this, ActivitySchoolDetailBaidu.class);
					i.putExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL, sc);
					startActivity(i);
				}
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
