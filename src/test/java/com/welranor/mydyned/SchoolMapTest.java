/*
 * Covers the two finder maps opened from the home school tile: their markers, what a marker tap
 * starts, the show-all-schools button, and the errors of the detail fetch behind a marker tap.
 * Most tests reach a map as the user does, tapping the tile to capture the started intent and then
 * starting the map activity from it. That means the location fix and map choice must be set before
 * the tile tap. A tap on a school marker starts a detail screen carrying the whole school as a
 * serialized extra, while the own-location marker only toasts.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.welranor.mydyned.model.School;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The two school maps: markers, marker taps to the school's detail, "show all schools". */
public class SchoolMapTest extends SchoolBaseTest {

	/** The usual China case: a Baidu fix with code "cn" and no global code. */
	private Intent chinaTileIntent() throws Exception {
		// The fix and the map choice must be in place before the tile tap, which is when the
		// intent is built.
		LocationClient.setTestLocation(BEIJING);
		setMap("Baidu");
		return nextStarted(tapSchoolTile());
	}

	/**
	 * Starts the Baidu finder from the China tile intent, the common starting point of several
	 * tests.
	 */
	private ActivityFindSchoolBaidu baiduNearestInChina() throws Exception {
		return start(ActivityFindSchoolBaidu.class, chinaTileIntent());
	}

	@Test
	public void baiduMarkerTapOpensSchoolDetail() throws Exception {
		ActivityFindSchoolBaidu map = baiduNearestInChina();
		BaiduMap m = baiduMap(map);
		// The own-location marker toasts its title and starts nothing.
		m.performMarkerClick(marker(m, "My location"));
		assertEquals("My location", ShadowToast.getTextOfLatestToast());
		m.performMarkerClick(marker(m, "WelraNor Beijing"));
		Intent i = nextStarted(map);
		assertEquals(ActivitySchoolDetailBaidu.class.getName(), i.getComponent().getClassName());
		// The detail receives the full school object, so fields such as contact and country arrive
		// without a further lookup on this path.
		School s = (School) i.getSerializableExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL);
		assertEquals("21", s.getId());
		assertEquals("Li Wei", s.getContactPerson());
		assertEquals("China", s.getCountryName());
		// The detail puts the school where the finder map does: its Baidu point.
		BaiduMap detail = baiduMap(start(ActivitySchoolDetailBaidu.class, i));
		assertEquals(39.9150, detail.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(116.4039, detail.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void baiduMapWithoutBaiduFixShowsTheProfileCountry() throws Exception {
		// An Android fix gives no Baidu fix, so the Baidu map falls back to the profile country.
		// That country is set after the tile tap and before the map starts, which shows it is read
		// when the map starts.
		androidFix(-6.2, 106.8, "id");
		setMap("Baidu");
		ActivityMain main = tapSchoolTile();
		Intent i = nextStarted(main);
		PreferencesUtil.getInstance(main).setCountryCode("tr");
		ActivityFindSchoolBaidu map = start(ActivityFindSchoolBaidu.class, i);
		BaiduMap m = baiduMap(map);
		assertEquals(12f, m.getMapStatus().zoom, 0);
		// The profile country's schools, then the nearest ones; plain coordinates outside China.
		assertEquals("WelraNor Istanbul, WelraNor Jakarta Central, WelraNor Bandung, English Corner Surabaya", titles(m));
		assertEquals(41.0369, m.getMarkers().get(0).getPosition().latitude, 1e-9);
		// The first marker belongs to the profile country, so tapping it opens school id 31.
		m.performMarkerClick(m.getMarkers().get(0));
		assertEquals("31", ((School) nextStarted(map).getSerializableExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL)).getId());

		// The map is restarted from the same intent with a profile code that has no schools, and
		// it only toasts that fact.
		PreferencesUtil.getInstance(main).setCountryCode("jp");
		start(ActivityFindSchoolBaidu.class, i);
		assertEquals("No WelraNor School provided for this country.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googleMarkerTapOpensSchoolDetail() throws Exception {
		// The Google finder behaves like the Baidu one: the own marker toasts, and a school marker
		// opens the Google detail with the school's address in the extra.
		androidFix(-6.2, 106.8, "id");
		setMap("Google");
		ActivityFindSchool map = start(ActivityFindSchool.class, nextStarted(tapSchoolTile()));
		GoogleMap m = googleMap(map);
		m.performMarkerClick(marker(m, "My location"));
		assertEquals("My location", ShadowToast.getTextOfLatestToast());
		m.performMarkerClick(marker(m, "WelraNor Bandung"));
		Intent i = nextStarted(map);
		assertEquals(ActivitySchoolDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("Jl. Dago 45", ((School) i.getSerializableExtra(ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL)).getAddress());
	}

	@Test
	public void showAllSchoolsOpensTheCountryPager() throws Exception {
		// A controller is kept so the same activity can be paused and resumed later in the test.
		ActivityController<ActivityFindSchoolBaidu> c = Robolectric.buildActivity(ActivityFindSchoolBaidu.class,
				chinaTileIntent()).setup();
		TextView button = (TextView) c.get().findViewById(R.id.txtShowAllSchools);
		tap(button);
		Intent i = nextStarted(c.get());
		// The button disables itself on tap and is enabled again only after a pause and resume.
		assertFalse(button.isEnabled());
		// The pager intent carries a country list, 4 entries with this data.
		assertEquals(4, ((List<?>) i.getSerializableExtra(ActivityPagerFindSchool.EXTRA_SCHOOL_COUNTRY_LIST)).size());
		c.pause().resume();
		assertTrue(button.isEnabled());
		// A Baidu fix without a global code opens the pager on China.
		ActivityPagerFindSchool pager = start(ActivityPagerFindSchool.class, i);
		assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void detailErrors() throws Exception {
		final ActivityFindSchoolBaidu map = baiduNearestInChina();
		BaiduMap m = baiduMap(map);
		// A school the server no longer knows.
		((JsonObject) server.data("schools").getAsJsonArray("countries").get(1).getAsJsonObject()
				.getAsJsonArray("owners").get(0).getAsJsonObject().getAsJsonArray("schools").get(1)).addProperty("id", "99");
		// The Shanghai marker was built before the id change, so its detail request names an id
		// the server no longer has, and only a toast follows.
		m.performMarkerClick(marker(m, "WelraNor Shanghai"));
		waitUntil(() -> map.getString(R.string.error_school_not_found).equals(ShadowToast.getTextOfLatestToast()));
		// Next the server is down, which toasts, and then there is no network, which shows a
		// dialog; none of the three failures starts an activity.
		server.stop();
		m.performMarkerClick(marker(m, "WelraNor Beijing"));
		waitUntil(() -> map.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf((ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		m.performMarkerClick(marker(m, "WelraNor Beijing"));
		waitUntil(() -> map.getString(R.string.error_no_internet).equals(dialogMessage()));
		assertNull(shadowOf(map).getNextStartedActivity());
	}
}
