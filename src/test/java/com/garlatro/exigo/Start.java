package com.garlatro.exigo;

import com.garlatro.exigo.rest.NFIBServiceProxy;
import com.garlatro.exigo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in Robolectric against the stand-in server: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(0, "user", "secret", "T011000015T 123456789U 1001");
		// Both domains must point at the server before the activity is built.
		Constants.NFIBDomain = NFIBServiceProxy.NFIBDomain = server.url();
		NFIBServiceProxy.WebAPITestURL = server.url() + "/ProcessCheck/api";
		WebMainActivity activity = Robolectric.buildActivity(WebMainActivity.class).setup().get();
		System.out.println("Exigo loaded " + shadowOf(activity.mWebview).getLastLoadedUrl());
		server.stop();
	}
}
