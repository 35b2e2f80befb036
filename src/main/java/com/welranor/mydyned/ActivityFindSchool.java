/*
 * Shows schools as Google map markers. On a marker tap it fetches that school's detail and opens a
 * detail screen for the map provider the user has chosen. initView reads every list from the
 * intent, sets up the map and adds one marker per school in the passed list. The marker listener
 * then feeds loadDetail, whose HTTP callback either opens the detail directly or first asks
 * through showMapChooser which map to use. The schools list must be non-null for the marker loop;
 * listCountry is needed only in nearest mode without a location, and listAllSchool whenever
 * populateDefault runs.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
 * ActivityFindSchool page: the Google map twin of ActivityFindSchoolBaidu. Shows the schools of
 * EXTRA_SCHOOL_LIST as markers; in nearest mode also the user's location. Tapping a school marker
 * loads its detail.
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class ActivityFindSchool extends BaseActivity {
	// Static variable
	public static final String EXTRA_COUNTRY_LIST = "com.welranor.mydyned.ActivityFindSchool.EXTRA_COUNTRY_LIST";
	public static final String EXTRA_SCHOOL_LIST = "com.welranor.mydyned.ActivityFindSchool.EXTRA_SCHOOL_LIST";
	public static final String EXTRA_SCHOOL_COUNTRY_LIST = "com.welranor.mydyned.ActivityFindSchool.EXTRA_SCHOOL_COUNTRY_LIST";
	public static final String EXTRA_ALL_SCHOOL_LIST = "com.welranor.mydyned.ActivityFindSchool.EXTRA_ALL_SCHOOL_LIST";
	// Read with a default of false, so a missing extra means the non-nearest layout without the
	// action area.
	public static final String EXTRA_SHOW_NEAREST = "com.welranor.mydyned.ActivityFindSchool.EXTRA_SHOW_NEAREST";
	// Components.
	private ImageButton headerLeftMenu;
	private ImageButton headerRightMenu;
	private TextView headerTitle;
	private GoogleMap mMap;
	// Set only in nearest mode with a known location; the click handler compares by reference, so
	// this marker never triggers a detail load.
	private Marker mMyMarker;

	private TextView btnShowAllSchool;

	// Local variable.
	private ArrayList<Country> listCountry;
	private ArrayList<School> listAllSchool;
	// The country whose schools populateDefault shows, set from preferences or from the first
	// listed country.
	private String selectedcountryCode;
	private ArrayList<School> schools;
	private PreferencesUtil myPref;
	private ArrayList<SchoolCountry> listScCountry;
	private boolean isNearest;

	// The user's own marker only shows a toast; a school marker is matched back to its school by
	// its coordinates in loadDetail.
	private GoogleMap.OnMarkerClickListener markerClickHandler = new GoogleMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			if (marker == mMyMarker) {
				Toast.makeText(ActivityFindSchool.this, "My location", Toast.LENGTH_SHORT).show();
			} else {
				loadDetail(marker.getPosition());
			}
			// Returning false lets the map also run its default marker behaviour, such as showing
			// the title.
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
		// The button is disabled just before the pager activity starts.
		btnShowAllSchool.setEnabled(true);
	}

	@Override
	protected void onCreateHeaderAction() {
	}

	/**
	 * Initialize UI component
	 */
	@SuppressWarnings("unchecked")
	private void initView() {
		setContentView(R.layout.activity_find_school);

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

		btnShowAllSchool = (TextView) findViewById(R.id.txtShowAllSchools);
		btnShowAllSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pager starts only when the scale animation's Runnable runs, and it receives
				// the per-country school list.
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {

					@Override
					public void run() {
						btnShowAllSchool.setEnabled(false);
						Intent i = new Intent(ActivityFindSchool.this, ActivityPagerFindSchool.class);
						i.putExtra(ActivityPagerFindSchool.EXTRA_SCHOOL_COUNTRY_LIST, listScCountry);
						startActivity(i);
					}
				});
				v.startAnimation(anim);
			}
		});

		myPref = PreferencesUtil.getInstance(this);

		// Retrieve intent extra
		listCountry = (ArrayList<Country>) getIntent().getSerializableExtra(EXTRA_COUNTRY_LIST);
		schools = (ArrayList<School>) getIntent().getSerializableExtra(EXTRA_SCHOOL_LIST);
		listAllSchool = (ArrayList<School>) getIntent().getSerializableExtra(EXTRA_ALL_SCHOOL_LIST);
		listScCountry = (ArrayList<SchoolCountry>) getIntent().getSerializableExtra(EXTRA_SCHOOL_COUNTRY_LIST);
		isNearest = getIntent().getBooleanExtra(EXTRA_SHOW_NEAREST, false);
		// The action area below the map appears only in nearest mode.
		if (!isNearest) {
			this.findViewById(R.id.flAction).setVisibility(View.GONE);
		}

		// getMap is called straight after setContentView, so the map fragment in the layout must
		// already provide a map; every marker below goes on this instance.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mMap.setOnMarkerClickListener(markerClickHandler);

		// In nearest mode with a known location, the map centers on the user with a "me" marker.
		// Without a location, it falls back to one country's schools at zoom 12.
		if (isNearest) {
			if (LocationUtil.getMyLocation() != null) {
				LatLng target = new LatLng(LocationUtil.getMyLocation().getLatitude(), LocationUtil.getMyLocation().getLongitude());
				// Zoom 10 around the user; adding the school markers afterwards does not move the
				// camera.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 10));
				mMyMarker = mMap.addMarker(new MarkerOptions().position(target).title("My location")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_g)));
			} else {
				// Without a stored country, the first entry of listCountry is used.
				if (myPref.getCountryCode().trim().equals("")) {
					selectedcountryCode = listCountry.get(0).getCountryCode();
				} else {
					selectedcountryCode = myPref.getCountryCode();
				}
				isNearest = false;
				// populateDefault clears the map and adds only that country's schools, but the
				// loop below then adds the passed schools on top of them.
				populateDefault(12);
			}
		} else {
			// Outside nearest mode, the school list must be non-empty; its first school centers
			// the map.
			School aSchool = schools.get(0);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aSchool.getLatitude(), aSchool.getLongitude()), 10));
		}

		// Runs in every mode, so the passed schools always get markers, even after populateDefault
		// has drawn its own.
		for (int i = 0; i < schools.size(); i++) {
			addSchoolMarker(schools.get(i));
		}
	}

	private void addSchoolMarker(School aSchool) {
		mMap.addMarker(new MarkerOptions().position(new LatLng(aSchool.getLatitude(), aSchool.getLongitude()))
				.title(aSchool.getName())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_welranor)));
	}

	// The selected country falls back to the device's country code when empty. listAllSchool
	// must be non-null.
	private void populateDefault(int zoomLevel) {
		if (selectedcountryCode == null || selectedcountryCode.equals("")) {
			selectedcountryCode = LocationUtil.getCountryCode();
		}

		ArrayList<School> locs = new ArrayList<School>();
		for (int i = 0; i < listAllSchool.size(); i++) {
			// Matching ignores case, so "us" and "US" are the same country; the order of
			// listAllSchool is kept, and the first match sets the camera.
			if (selectedcountryCode.equalsIgnoreCase(listAllSchool.get(i).getCountryCode())) {
				locs.add(listAllSchool.get(i));
			}
		}

		// With no school in the country, only a toast is shown.
		if (locs.size() > 0) {
			// After this only the country's markers remain; the camera then animates to the first
			// of them at the given zoom, which is 12 when called from initView.
			mMap.clear();
			for (int i = 0; i < locs.size(); i++) {
				addSchoolMarker(locs.get(i));
			}
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locs.get(0).getLatitude(), locs.get(0).getLongitude()), zoomLevel));
		} else {
			Toast.makeText(this, "No WelraNor School provided for this country.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This method is used to calling school detail service.
	 * @param position The tapped marker's position, matched against the schools' coordinates.
	 */
	private void loadDetail(LatLng position) {
		// Falls back to the passed schools when the full list was not given.
		ArrayList<School> list = listAllSchool == null ? schools : listAllSchool;
		// Both the marker and each school are rounded to four decimals with the same locale, so
		// 51.50071 and 51.50074 both become "51.5007" and match. When several schools share a
		// rounded position, the loop keeps the last one.
		String sLat2 = String.format(Locale.getDefault(), "%.4f", position.latitude);
		String sLong2 = String.format(Locale.getDefault(), "%.4f", position.longitude);
		School finSc = null;
		for (int i = 0; i < list.size(); i++) {
			if (String.format(Locale.getDefault(), "%.4f", list.get(i).getLatitude()).equals(sLat2)
					&& String.format(Locale.getDefault(), "%.4f", list.get(i).getLongitude()).equals(sLong2)) {
				finSc = list.get(i);
			}
		}

		// When no school matches, the tap does nothing and no request is sent.
		if (finSc != null) {
			final School finSc1 = finSc;
			// OnComplete dismisses this dialog first, before any error check.
			showLoadingDialog(getResources().getString(R.string.loading));
			NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {

				@Override
				public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
					dismissLoadingDialog();
					// Connectivity is checked only after the request completes; when it fails, the
					// dialog replaces all handling of the response.
					if (!AppUtils.IsNetworkConnected(ActivityFindSchool.this)) {
						ActivityUtils.showInfoDialog(ActivityFindSchool.this,
								getResources().getString(R.string.error_no_internet),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										((Dialog) v.getTag()).dismiss();
									}
								});
						return;
					}

					if (aResponse.Status() != 200) {
						ActivityUtils.showToastShort(ActivityFindSchool.this,
								getResources().getString(R.string.error_server_not_found));
						return;
					}

					try {
						String content = new String(aResponse.Content());
						// The body is decoded with the platform default charset; the country name
						// and Europe flag come from the listed school and are handed to the
						// parser.
						School sc = School.parseSchoolObject(content, finSc1.getCountryName(), finSc1.isEurope());
						if (sc == null) {
							ActivityUtils.showToastShort(ActivityFindSchool.this,
									getResources().getString(R.string.error_school_not_found));
						} else if (Setting.getInstance(ActivityFindSchool.this).getMap().equals("")) {
							showMapChooser(sc);
						} else {
							openDetail(sc, Setting.getInstance(ActivityFindSchool.this).getMap().equals("Google"));
						}
					} catch (Exception e) {
						// Parse errors are only logged, and the user sees no message.
						e.printStackTrace();
					}
				}

				@Override
				public void OnCancelled(AsyncHttpTask aTask) {
				}
			});
			// The school id is sent as the POST parameter "id".
			mTask.addPostParam("id", String.valueOf(finSc.getId()));
			mTask.getSchoolDetail();
		}
	}

	// true opens the Google detail screen and false the Baidu one; both receive the same School
	// extra.
	private void openDetail(School sc, boolean google) {
		if (google) {
			Intent i = new Intent(this, ActivitySchoolDetail.class);
			i.putExtra(ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL, sc);
			startActivity(i);
		} else {
			Intent i = new Intent(this, ActivitySchoolDetailBaidu.class);
			i.putExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL, sc);
			startActivity(i);
		}
	}

	// The choice is taken from the checked radio button's label text, lowercased. It is saved as
	// the default only when the checkbox is ticked.
	private void showMapChooser(final School sc) {
		final View v = LayoutInflater.from(this).inflate(R.layout.map_dialog_chooser, null);
		final RadioGroup rbMap = (RadioGroup) v.findViewById(R.id.radioGroupMap);
		final CheckBox cbDefault = (CheckBox) v.findViewById(R.id.cbDefault);

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Touches outside the dialog do not close it, which leaves the button as the way out.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getResources().getString(R.string.dialog_title_show_map_using));
		alertDialog.setView(v);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.button_show_map),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Assumes a radio button is checked. The lowercased label decides the map, so
				// "Google Maps" gives google = true, and any other label opens Baidu.
				String radiovalue = ((RadioButton) v.findViewById(rbMap.getCheckedRadioButtonId()))
						.getText().toString().toLowerCase(Locale.getDefault());
				boolean google = radiovalue.contains("google");
				// A label containing neither word still opens Baidu but is never saved as the
				// default.
				if (cbDefault.isChecked() && (google || radiovalue.contains("baidu"))) {
					Setting.getInstance(ActivityFindSchool.this).setDefaultMap(google ? "Google" : "Baidu");
				}
				openDetail(sc, google);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
