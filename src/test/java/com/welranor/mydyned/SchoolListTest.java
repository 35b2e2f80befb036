/*
 * Exercises the country pager that lists schools per country. It covers the starting tab, how
 * owner rows fold and unfold their schools, the flat list for a European country, the search box,
 * show-in-map with its map chooser, and the errors when a school's detail fetch fails. Each test
 * builds a fresh pager and takes the fragment of one country page, then drives it through real
 * clicks and text changes. Global state such as the chosen map, Play services availability and the
 * country code changes midway through some tests, so the order of steps inside a test matters.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welranor.mydyned.fragment.FragmentFindSchool;
import com.welranor.mydyned.model.School;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The country pager: tabs, owners and their schools, Europe's list, search, "show in map", detail fetch rules. */
public class SchoolListTest extends SchoolBaseTest {

	/**
	 * The index of the page the ViewPager shows is how these tests tell which country is open.
	 */
	private static int currentTab(ActivityPagerFindSchool aPager) {
		return ((ViewPager) aPager.findViewById(R.id.pager)).getCurrentItem();
	}

	@Test
	public void pagerOpensOnTheUsersCountry() throws Exception {
		// With no country code the pager opens on tab 0. "ES" gives tab 3. The code "jp" has no
		// schools in this data, and with a Beijing location the pager lands on tab 1.
		assertEquals(0, currentTab(openPager()));
		LocationUtil.setCountryCode("ES");
		assertEquals(3, currentTab(openPager()));
		LocationUtil.setCountryCode("jp");
		LocationUtil.setMyLocation(BEIJING);
		assertEquals(1, currentTab(openPager()));
	}

	@Test
	public void ownerRowsExpandToTheirSchools() throws Exception {
		FragmentFindSchool page = page(openPager(), "Indonesia");
		// Indonesia's page starts with one row per owner, two here, each with its school list
		// collapsed.
		assertEquals(2, rows(page).getChildCount());
		View owner = row(rows(page), "PT Welranor Jaya");
		// The school list is not inside the clicked owner view; it is a sibling under the same
		// parent.
		View schools = ((View) owner.getParent()).findViewById(R.id.llSchoolList);
		assertEquals(View.GONE, schools.getVisibility());
		// Each click toggles the list. The first click shows it along with the triangle image, and
		// the second hides it again.
		owner.performClick();
		assertEquals(View.VISIBLE, schools.getVisibility());
		assertEquals(View.VISIBLE, ((View) owner.getParent()).findViewById(R.id.imgTriangle).getVisibility());
		View school = row(rows(page), "WelraNor Bandung");
		assertEquals("Bandung", ((TextView) school.findViewById(R.id.txtSchoolCity)).getText().toString());
		// School rows under an owner show the city and hide the school icon.
		assertEquals(View.GONE, school.findViewById(R.id.imgSchoolIcon).getVisibility());
		owner.performClick();
		assertEquals(View.GONE, schools.getVisibility());
	}

	@Test
	public void europeListsSchoolsFlatAndOpensTheirWebsite() throws Exception {
		ActivityPagerFindSchool pager = openPager();
		FragmentFindSchool page = page(pager, "Spain");
		// Spain's page lists schools directly with no owner rows. The city field shows the site
		// host instead, and a tap opens that site with a trailing slash.
		assertEquals(2, rows(page).getChildCount());
		View school = row(rows(page), "WelraNor Barcelona");
		assertEquals("barcelona.welranor.example", ((TextView) school.findViewById(R.id.txtSchoolCity)).getText().toString());
		tap(school);
		Intent i = nextStarted(pager);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://barcelona.welranor.example/", i.getDataString());
	}

	/** Case-insensitive part of the name, over every owner; blank text or cancel brings the owners back. */
	@Test
	public void searchRule() throws Exception {
		FragmentFindSchool page = page(openPager(), "Indonesia");
		EditText search = (EditText) page.getView().findViewById(R.id.edtSearch);
		// An upper-case query still matches, and the result rows are schools, not owners.
		search.setText("BANDUNG");
		assertEquals(1, rows(page).getChildCount());
		assertEquals("WelraNor Bandung", ((TextView) rows(page).getChildAt(0).findViewById(R.id.txtSchoolName)).getText().toString());
		// "o" matches all three schools across both owners, so the flat result has 3 rows against
		// the 2 owner rows.
		search.setText("o");
		assertEquals(3, rows(page).getChildCount());
		// A school from another country's page matches nothing here, because the search covers
		// only this page's owners.
		search.setText("beijing");
		assertEquals(0, rows(page).getChildCount());
		// Whitespace-only text counts as blank and brings the owner rows back.
		search.setText("  ");
		assertNotNull(rows(page).getChildAt(0).findViewById(R.id.llOwner));
		search.setText("jakarta");
		// Cancel empties the box, and the emptied search restores both owner rows.
		tap(page.getView().findViewById(R.id.txtCancelSearch));
		assertEquals("", search.getText().toString());
		assertEquals(2, rows(page).getChildCount());
		assertNotNull(rows(page).getChildAt(0).findViewById(R.id.llOwner));
	}

	@Test
	public void showInMapOpensTheCountryOnTheChosenMap() throws Exception {
		ActivityPagerFindSchool pager = openPager();
		FragmentFindSchool page = page(pager, "Indonesia");
		setMap("Google");
		// With Google as default, the button goes straight to the Google finder, and the extra
		// holds all three Indonesian schools in list order.
		tap(page.getView().findViewById(R.id.txtShowInMap));
		Intent i = nextStarted(pager);
		assertEquals("WelraNor Jakarta Central, WelraNor Bandung, English Corner Surabaya", names(i, ActivityFindSchool.EXTRA_SCHOOL_LIST));
		assertEquals(3, googleMap(start(ActivityFindSchool.class, i)).getMarkers().size());
		// No default map: the chooser asks.
		setMap("");
		// With an empty default the chooser appears; picking Baidu without ticking the box opens
		// the Baidu finder for this one time.
		tap(page.getView().findViewById(R.id.txtShowInMap));
		chooseMap(R.id.rbBaidu, false);
		i = nextStarted(pager);
		ActivityFindSchoolBaidu map = start(ActivityFindSchoolBaidu.class, i);
		// Opened from a country list, the flAction frame is hidden and the camera centres on the
		// first school's latitude.
		assertEquals(View.GONE, map.findViewById(R.id.flAction).getVisibility());
		BaiduMap m = baiduMap(map);
		assertEquals(-6.1944, m.getMapStatus().target.latitude, 1e-9);
		assertEquals(3, m.getMarkers().size());
		// Since no default was kept, a marker tap asks for the map again before opening the
		// detail; the school is read back from the serialized extra.
		m.performMarkerClick(marker(m, "English Corner Surabaya"));
		chooseMap(R.id.rbBaidu, false);
		assertEquals("13", ((School) nextStarted(map).getSerializableExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL)).getId());
	}

	@Test
	public void mapChoiceRules() throws Exception {
		// With no default, tapping a school raises the chooser. Baidu without the box opens the
		// Baidu detail and leaves the stored map empty.
		ActivityPagerFindSchool pager = tapSchool(openPager(), "Indonesia", "Bandung");
		chooseMap(R.id.rbBaidu, false);
		assertEquals(ActivitySchoolDetailBaidu.class.getName(), nextStarted(pager).getComponent().getClassName());
		assertEquals("", Setting.getInstance(pager).getMap());
		// Google without Play services: the download prompt.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		pager = tapSchool(openPager(), "Indonesia", "Bandung");
		chooseMap(R.id.rbGoogle, false);
		// Choosing Google with Play services missing only shows the prompt, and no activity
		// starts.
		assertEquals("Google Play services is required to show the map.", dialogMessage());
		assertNull(shadowOf(pager).getNextStartedActivity());
		// Google in China: nothing opens.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		LocationUtil.setCountryCode("cn");
		pager = tapSchool(openPager(), "Indonesia", "Bandung");
		chooseMap(R.id.rbGoogle, false);
		assertNull(shadowOf(pager).getNextStartedActivity());
		// Google, kept as the default.
		LocationUtil.setCountryCode("id");
		pager = tapSchool(openPager(), "Indonesia", "Bandung");
		// Ticking the box stores Google, and the Google detail opens.
		chooseMap(R.id.rbGoogle, true);
		assertEquals(ActivitySchoolDetail.class.getName(), nextStarted(pager).getComponent().getClassName());
		assertEquals("Google", Setting.getInstance(pager).getMap());
	}

	@Test
	public void detailFetchOfflineOrServerDown() throws Exception {
		setMap("Google");
		final ActivityPagerFindSchool pager = openPager();
		// With the backend stopped, the detail request fails and only a toast follows.
		server.stop();
		tapSchool(pager, "Indonesia", "Bandung");
		// The fetch runs asynchronously, so the test polls for the toast instead of asserting at
		// once.
		waitUntil(() -> pager.getString(R.string.error_server_not_found).equals(ShadowToast.getTextOfLatestToast()));
		// With no active network the error comes as a dialog rather than a toast, and in neither
		// case does a detail screen start.
		shadowOf((ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapSchool(pager, "Indonesia", "Bandung");
		waitUntil(() -> pager.getString(R.string.error_no_internet).equals(dialogMessage()));
		assertNull(shadowOf(pager).getNextStartedActivity());
	}
}
