package com.garlatro.exigo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeJobsTest extends RunningApp {
	@Test
	public void setUrlLoadsOnlyTheAppsOrigin() throws Exception {
		fromPage(() -> bridge().SetURL(server.url() + "/Mobile/Account"));
		assertEquals(server.url() + "/Mobile/Account", lastLoadedUrl());
		// A URL on another host is dropped, so the last loaded URL stays the account page.
		fromPage(() -> bridge().SetURL("https://elsewhere.example/Mobile/"));
		assertEquals(server.url() + "/Mobile/Account", lastLoadedUrl());
	}

	@Test
	public void toastShowsAndCacheClears() throws Exception {
		fromPage(() -> bridge().ShowToast("Saved"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		fromPage(() -> bridge().ClearCache());
		assertTrue(shadowOf(activity.mWebview).wasClearCacheCalled());
	}

	@Test
	public void geolocationSendsTheFixOrAsksForIt() throws Exception {
		ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// GPS is on but no fix has been simulated, so the bridge can only report that no location
		// is found.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fromPage(() -> bridge().GetGeolocation());
		assertEquals("Your location can't be found. Try stepping outside.", ShadowToast.getTextOfLatestToast());

		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowToast.reset();
		fromPage(() -> bridge().GetGeolocation());
		// Exactly one toast appears: with GPS off, only the request to enable location services is
		// shown.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exigo requires location services to be enabled."));

		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.5);
		fix.setLongitude(-121.25);
		fix.setAccuracy(12f);
		gps.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		fromPage(() -> bridge().GetGeolocation());
		// The coordinates go to the page as JSON strings, and accuracy 12f is written as "12.0".
		assertEquals("javascript:LocationFoundCallback({\"coords\":{\"latitude\":\"38.5\", \"longitude\":\"-121.25\", \"accuracy\":\"12.0\"}});",
				lastLoadedUrl());
	}
}
