/*
 * Follows the home grid's school tile from the tap to a finder map. With no location the tile
 * shows an error dialog. With a Baidu or Android fix it loads the schools and starts the Baidu or
 * Google finder, passing the nearest schools, every school and every country as extras. Further
 * tests check how the user's country code picks the nearest schools, how the chooser and Play
 * services decide which map opens, and the errors when the server is down or the network is gone.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home grid's school tile: location check, the two requests, the nearest schools on the chosen map. */
public class SchoolTileTest extends SchoolBaseTest {

	@Test
	public void noFixShowsGeolocateError() throws Exception {
		// With no fix of any kind, the tile shows the geolocate error and no map starts.
		ActivityMain main = tapSchoolTile();
		assertEquals(main.getString(R.string.error_geolocate), dialogMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void baiduFixShowsNearestSchoolsAroundMeOnBaiduMap() throws Exception {
		LocationClient.setTestLocation(BEIJING);
		setMap("Baidu");
		Intent i = nextStarted(tapSchoolTile());
		assertEquals(ActivityFindSchoolBaidu.class.getName(), i.getComponent().getClassName());
		// The tile marks the intent as a nearest-schools view and passes every school (8) and
		// every country (5) from the data.
		assertTrue(i.getBooleanExtra(ActivityFindSchoolBaidu.EXTRA_SHOW_NEAREST, false));
		assertEquals(8, ((List<?>) i.getSerializableExtra(ActivityFindSchoolBaidu.EXTRA_ALL_SCHOOL_LIST)).size());
		assertEquals(5, ((List<?>) i.getSerializableExtra(ActivityFindSchoolBaidu.EXTRA_COUNTRY_LIST)).size());

		ActivityFindSchoolBaidu map = start(ActivityFindSchoolBaidu.class, i);
		BaiduMap m = baiduMap(map);
		// The own-location marker comes first with its own drawable, followed by the Chinese
		// schools, and the camera centres on the fix.
		assertEquals("My location, WelraNor Beijing, WelraNor Shanghai", titles(m));
		assertEquals(R.drawable.map_marker_g, m.getMarkers().get(0).getIcon().getResourceId());
		assertEquals(BEIJING.getLatitude(), m.getMapStatus().target.latitude, 1e-9);
		// China: the school markers stand on Baidu coordinates.
		assertEquals(31.2366, marker(m, "WelraNor Shanghai").getPosition().latitude, 1e-9);
	}

	@Test
	public void androidFixShowsNearestSchoolsAroundMeOnGoogleMap() throws Exception {
		androidFix(-6.2, 106.8, "id");
		setMap("Google");
		Intent i = nextStarted(tapSchoolTile());
		assertEquals(ActivityFindSchool.class.getName(), i.getComponent().getClassName());
		ActivityFindSchool map = start(ActivityFindSchool.class, i);
		GoogleMap m = googleMap(map);
		// Four markers appear: the own location plus the three Indonesian schools. The camera
		// centres on the Android fix, not on a school.
		assertEquals(4, m.getMarkers().size());
		assertEquals(R.drawable.map_marker_g, marker(m, "My location").getIcon().getResourceId());
		assertEquals(-6.8915, marker(m, "WelraNor Bandung").getPosition().latitude, 1e-9);
		assertEquals(-6.2, m.getCameraPosition().target.latitude, 1e-9);
	}

	/** Nearest = the schools of the user's code: the global code, else "CN" with a Baidu fix, else the profile's. */
	@Test
	public void nearestSchoolsFollowTheUsersCountryCode() throws Exception {
		LocationClient.setTestLocation(BEIJING);
		setMap("Baidu");
		ActivityMain main = tapSchoolTile();
		assertEquals("WelraNor Beijing, WelraNor Shanghai", names(nextStarted(main), ActivityFindSchoolBaidu.EXTRA_SCHOOL_LIST));

		// A global code outranks the Baidu fix, so "tr" leaves only the Istanbul school.
		LocationUtil.setCountryCode("tr");
		tapTile(main);
		assertEquals("WelraNor Istanbul", names(nextStarted(main), ActivityFindSchoolBaidu.EXTRA_SCHOOL_LIST));

		// Clearing the Baidu fix and giving an Android fix with an empty code leaves the profile's
		// "es" to decide.
		LocationUtil.setMyLocation((BDLocation) null);
		androidFix(40.4, -3.7, "");
		PreferencesUtil.getInstance(main).setCountryCode("es");
		tapTile(main);
		assertEquals("Academia WelraNor Madrid, WelraNor Barcelona", names(nextStarted(main), ActivityFindSchoolBaidu.EXTRA_SCHOOL_LIST));
	}

	@Test
	public void mapChoiceRules() throws Exception {
		androidFix(-6.2, 106.8, "id");
		ActivityMain main = tapSchoolTile();
		// No default map: the chooser asks, and its box keeps the choice.
		chooseMap(R.id.rbBaidu, true);
		assertEquals(ActivityFindSchoolBaidu.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("Baidu", Setting.getInstance(main).getMap());
		// Google without Play services: the download prompt, no map.
		setMap("Google");
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		tapTile(main);
		// The prompt appears asynchronously, so the test polls for its title.
		waitUntil(() -> "Google Play Services".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineOrServerDownShowsErrors() throws Exception {
		androidFix(-6.2, 106.8, "id");
		setMap("Baidu");
		final ActivityMain main = openHome();
		server.stop();
		// Toasts are reset so that an earlier toast cannot satisfy the wait below.
		ShadowToast.reset();
		tapTile(main);
		waitUntil(() -> main.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, the error arrives as a dialog instead of a toast, and no map starts in either
		// case.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapTile(main);
		waitUntil(() -> main.getString(R.string.error_no_internet).equals(dialogMessage()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
