/*
 * Drives the two school detail screens under Robolectric. Each test picks a map, opens the country
 * pager, taps a school and starts the detail activity from the intent that tap produced. The
 * Google test reads the bound views and map state, then taps each contact row and checks the
 * intent it fires. The Baidu test walks the directions button through three cases: no location, no
 * Baidu app, and the app installed. Static state such as the map choice, the country code and the
 * navigation flags is set before the step that reads it.
 */
package com.welranor.mydyned;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.google.android.gms.maps.GoogleMap;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.LocationUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The school detail screens, Google and Baidu, opened by a school tap on the country pager. */
public class SchoolDetailTest extends SchoolBaseTest {

	/**
	 * Reads a view's text as a plain string; the cast fails at once if the id is not a TextView.
	 */
	private static String text(android.app.Activity aActivity, int aId) {
		return ((TextView) aActivity.findViewById(aId)).getText().toString();
	}

	@Test
	public void googleDetailShowsTheSchoolAndActsOnItsContacts() throws Exception {
		setMap("Google");
		ActivitySchoolDetail d = start(ActivitySchoolDetail.class, nextStarted(tapSchool(openPager(), "Indonesia", "Jakarta")));
		assertEquals("WelraNor Jakarta Central", text(d, R.id.txtSchoolName));
		assertEquals("Jl. Thamrin 10", text(d, R.id.txtSchoolAddress));
		assertEquals("Indonesia", text(d, R.id.txtSchoolCountry));
		assertEquals("Budi Santoso", text(d, R.id.txtSchoolContact));
		// Compared trimmed, so only the words of the description are checked and not any
		// surrounding whitespace.
		assertEquals("Our flagship school.", text(d, R.id.txtSchoolDescription).trim());
		GoogleMap m = googleMap(d);
		assertEquals(d.getString(R.string.button_show_direction), m.getMarkers().get(0).getTitle());
		assertEquals(-6.1944, m.getCameraPosition().target.latitude, 1e-9);
		assertEquals(10f, m.getCameraPosition().zoom, 0);
		// The map view is a third of the screen height, using integer division; for example, an
		// 800 px screen gives 266.
		assertEquals(AppUtils.GetScreenHeight(d) / 3, d.findViewById(R.id.map).getLayoutParams().height);

		tap(d.findViewById(R.id.txtSchoolPhone));
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:+62 21 555 0101", i.getDataString());
		tap(d.findViewById(R.id.txtSchoolWebsite));
		assertEquals("http://jakarta.welranor.example", shadowOf(d).getNextStartedActivity().getDataString());
		tap(d.findViewById(R.id.txtSchoolEmail));
		// The email tap starts a chooser, so the real SENDTO intent sits in the chooser's
		// EXTRA_INTENT extra.
		Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("jakarta@welranor.example", mail.getData().getSchemeSpecificPart());
		tap(d.findViewById(R.id.txtGetDirection));
		i = shadowOf(d).getNextStartedActivity();
		// Directions go to the Google Maps package with the school's coordinates as destination,
		// and the intent names that package's component outright.
		assertEquals("http://maps.google.com/maps?f=d&daddr=-6.1944,106.8229", i.getDataString());
		assertEquals("com.google.android.apps.maps", i.getComponent().getPackageName());
	}

	@Test
	public void baiduDetailNavigatesFromMyLocation() throws Exception {
		setMap("Baidu");
		LocationUtil.setCountryCode("cn");
		ActivitySchoolDetailBaidu d = start(ActivitySchoolDetailBaidu.class, nextStarted(tapSchool(openPager(), "China", "Shanghai")));
		assertEquals("88 Nanjing Rd", text(d, R.id.txtSchoolAddress));
		// On the Baidu screen the email row gets no click listener, unlike on the Google screen.
		assertFalse(d.findViewById(R.id.txtSchoolEmail).hasOnClickListeners());
		BaiduMap m = baiduMap(d);
		assertEquals(1, m.getMarkers().size());
		assertEquals(31.2366, m.getMarkers().get(0).getPosition().latitude, 1e-9);

		tap(d.findViewById(R.id.txtGetDirection));
		// With no current location the tap only toasts and passes nothing to navigation, so the
		// last navigation parameters stay null.
		assertEquals("Baidu Map cannot retrieve your current location.", ShadowToast.getTextOfLatestToast());
		assertNull(BaiduMapNavigation.getLastNaviPara());

		// No Baidu Map app: the offer to get it.
		LocationUtil.setMyLocation(BEIJING);
		tap(d.findViewById(R.id.txtGetDirection));
		// Once a location is set, the route runs from it to the school; with no Baidu app present,
		// an offer dialog follows.
		assertEquals(121.4849, BaiduMapNavigation.getLastNaviPara().endPoint.longitude, 1e-9);
		assertEquals(BEIJING.getLatitude(), BaiduMapNavigation.getLastNaviPara().startPoint.latitude, 1e-9);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work, so whatever the positive button queued has happened
		// before the started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(BaiduMapNavigation.DOWNLOAD_URL, shadowOf(d).getNextStartedActivity().getDataString());

		// The app present: the marker starts the route.
		BaiduMapNavigation.setBaiduMapAppInstalled(true);
		// With the app present, the marker tap also starts a route, now as a deep link whose
		// origin is the set location.
		m.performMarkerClick(m.getMarkers().get(0));
		assertTrue(shadowOf(d).getNextStartedActivity().getDataString().startsWith("baidumap://map/direction?origin=39.914"));
	}
}
