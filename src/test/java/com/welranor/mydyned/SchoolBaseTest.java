/*
 * Base class for the school finder tests: it signs in before each test and offers helpers to open
 * home, tap the school tile, set a location fix, and open the pager of schools by country. Other
 * helpers read maps, markers, dialogs and started intents. The pager gets the same country list
 * the home screen builds from school/list, countries first and European ones after, so its tab
 * titles follow that order. Views are tapped with tap(), which idles 500 ms so a scale animation
 * can end and the tap's action can run.
 */
package com.welranor.mydyned;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welranor.mydyned.fragment.FragmentFindSchool;
import com.welranor.mydyned.fragment.FragmentLeftHome;
import com.welranor.mydyned.model.School;
import com.welranor.mydyned.model.SchoolCountry;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up of the school finder tests: signed in, no location fix, no default map. */
public abstract class SchoolBaseTest extends BackendTest {
	/** Where a Baidu fix in Beijing puts the user; the Beijing school's Baidu point is 39.9150,116.4039. */
	static final BDLocation BEIJING = new BDLocation(39.9140, 116.4030, "CN");

	@Before
	public void resetSchoolState() {
		PreferencesUtil p = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		p.setLoggedIn(true);
		// Subclasses' own @Before methods run after this one, so they can still change these
		// values.
		p.setAppKey("key-ann");
	}

	static void setMap(String aMap) {
		Setting.getInstance(RuntimeEnvironment.getApplication()).setDefaultMap(aMap);
	}

	/**
	 * Sets both a location and a country code in LocationUtil, as a device fix would.
	 */
	static void androidFix(double aLat, double aLong, String aCode) {
		Location loc = new Location("gps");
		loc.setLatitude(aLat);
		loc.setLongitude(aLong);
		LocationUtil.setMyLocation(loc);
		LocationUtil.setCountryCode(aCode);
	}

	ActivityMain tapSchoolTile() throws Exception {
		return tapTile(openHome());
	}

	/** The home screen, its banners already loaded as the splash leaves them (else it restarts itself). */
	ActivityMain openHome() throws Exception {
		// Waits until the home fragment is attached and the menu grid exists, because tapTile
		// looks the tile up inside R.id.gvHomeMenu.
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof FragmentLeftHome
				&& main.findViewById(R.id.gvHomeMenu) != null);
		return main;
	}

	static ActivityMain tapTile(ActivityMain aMain) {
		// findViewWithTag compares tags with equals, so the school tile's tag must be the Integer
		// 2, not a string.
		aMain.findViewById(R.id.gvHomeMenu).findViewWithTag(2).performClick();
		return aMain;
	}

	/** Waits for the activity to start another one and returns that intent. */
	static Intent nextStarted(final Activity aActivity) throws Exception {
		// Consumes the started intent, so the next call waits for a later start.
		waitUntil(() -> shadowOf(aActivity).peekNextStartedActivity() != null);
		return shadowOf(aActivity).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> aClass, Intent aIntent) {
		return Robolectric.buildActivity(aClass, aIntent).setup().get();
	}

	/** Taps a view and lets its scale animation end, which runs the tap's action. */
	static void tap(View aView) {
		aView.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	String get(String aRoute) throws Exception {
		return new String(new URL(server.getUrl() + "index.php/api/" + aRoute).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The school list as the home screen reads it (countries, then Europe). */
	ArrayList<SchoolCountry> schoolCountries() throws Exception {
		String body = get("school/list");
		ArrayList<SchoolCountry> list = new ArrayList<SchoolCountry>(SchoolCountry.parseCountrySchool(null, body));
		list.addAll(SchoolCountry.parseEuroCountrySchool(null, body));
		return list;
	}

	/** The pager of all schools, as the map's "show all schools" opens it. */
	ActivityPagerFindSchool openPager() throws Exception {
		return start(ActivityPagerFindSchool.class, new Intent(RuntimeEnvironment.getApplication(), ActivityPagerFindSchool.class)
				.putExtra(ActivityPagerFindSchool.EXTRA_SCHOOL_COUNTRY_LIST, schoolCountries()));
	}

	/** Turns the pager to a country's tab and returns that page's fragment. */
	static FragmentFindSchool page(ActivityPagerFindSchool aPager, String aCountry) {
		// Selects the tab whose title equals aCountry (the last one if titles repeat), then idles
		// so the pager attaches the page. Returns the fragment whose user-visible hint is set, or
		// null if none has it.
		ViewPager pager = (ViewPager) aPager.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			if (pager.getAdapter().getPageTitle(i).equals(aCountry)) pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : aPager.getSupportFragmentManager().getFragments())
			if (f instanceof FragmentFindSchool && f.getUserVisibleHint()) return (FragmentFindSchool) f;
		return null;
	}

	/** Finds a school on a country's page by searching its name, and taps it. */
	static ActivityPagerFindSchool tapSchool(ActivityPagerFindSchool aPager, String aCountry, String aName) {
		FragmentFindSchool page = page(aPager, aCountry);
		((TextView) page.getView().findViewById(R.id.edtSearch)).setText(aName);
		tap(rows(page).getChildAt(0));
		return aPager;
	}

	static LinearLayout rows(FragmentFindSchool aPage) {
		return (LinearLayout) aPage.getView().findViewById(R.id.llSchool);
	}

	/** The row (owner or school) of the first visible text containing aText under aRoot. */
	static View row(View aRoot, String aText) {
		// findViewsWithText matches visible views whose text contains aText, ignoring case. The
		// loop climbs from the first match until it reaches an owner row or a direct child of a
		// school list; aText must match at least one view.
		ArrayList<View> found = new ArrayList<View>();
		aRoot.findViewsWithText(found, aText, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (v.getId() != R.id.llOwner && ((View) v.getParent()).getId() != R.id.llSchool
				&& ((View) v.getParent()).getId() != R.id.llSchoolList)
			v = (View) v.getParent();
		return v;
	}

	/** The message of the latest info dialog, null if none is showing. */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null for no dialog, a hidden dialog, or one without a message view, so callers
		// can poll it.
		View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_message);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Waits for the map chooser, picks a map in it and presses its button. */
	static void chooseMap(int aRadioId, boolean aAsDefault) throws Exception {
		// Requires a showing alert with the map radio group, so an earlier alert is not mistaken
		// for the chooser.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioGroupMap) != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) d.findViewById(aRadioId)).setChecked(true);
		((CheckBox) d.findViewById(R.id.cbDefault)).setChecked(aAsDefault);
		// The neutral button confirms the choice; the idle lets the selected map open before the
		// caller checks it.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static BaiduMap baiduMap(Activity aActivity) {
		// The Baidu MapView is expected as the first child of mapLayout.
		return ((MapView) ((ViewGroup) aActivity.findViewById(R.id.mapLayout)).getChildAt(0)).getMap();
	}

	static GoogleMap googleMap(FragmentActivity aActivity) {
		return ((SupportMapFragment) aActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The titles of a Baidu map's markers, in order. */
	static String titles(BaiduMap aMap) {
		// Joins the titles with ", " in the order the map returns its markers.
		return aMap.getMarkers().stream().map(m -> m.getTitle()).collect(Collectors.joining(", "));
	}

	static com.baidu.mapapi.map.Marker marker(BaiduMap aMap, String aTitle) {
		// The first marker with exactly that title, or null.
		return aMap.getMarkers().stream().filter(m -> m.getTitle().equals(aTitle)).findFirst().orElse(null);
	}

	static com.google.android.gms.maps.model.Marker marker(GoogleMap aMap, String aTitle) {
		// The first marker with exactly that title, or null.
		return aMap.getMarkers().stream().filter(m -> m.getTitle().equals(aTitle)).findFirst().orElse(null);
	}

	/** The names of the schools in a list extra, in order. */
	static String names(Intent aIntent, String aKey) {
		// Casts each element of the serialized list extra to School and joins their names with ",
		// " in list order.
		return ((ArrayList<?>) aIntent.getSerializableExtra(aKey)).stream().map(o -> ((School) o).getName()).collect(Collectors.joining(", "));
	}
}
