package com.garlatro.exigo;

import android.os.Looper;

import com.garlatro.exigo.rest.NFIBServiceProxy;
import com.garlatro.exigo.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebMainActivity started as the app starts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	/**
	 * The line the server returns for check scans; CheckScanTest derives its expected fields from
	 * it.
	 */
	static final String MICR_LINE = "T011000015T 123456789U 1001";

	StandInServer server;
	ActivityController<WebMainActivity> controller;
	WebMainActivity activity;

	@Before
	public void launch() throws Exception {
		server = new StandInServer(0, "user", "secret", MICR_LINE);
		// Set before the activity is built, because setup loads the first page from this domain.
		Constants.NFIBDomain = NFIBServiceProxy.NFIBDomain = server.url();
		NFIBServiceProxy.WebAPITestURL = server.url() + "/ProcessCheck/api";
		controller = Robolectric.buildActivity(WebMainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopServer() {
		server.stop();
		// The bridge keeps its spinner in a static field, which would otherwise outlive the test.
		JavaScriptInterface.spin = null;
	}

	JavaScriptInterface bridge() {
		return (JavaScriptInterface) shadowOf(activity.mWebview).getJavascriptInterface("Android");
	}

	/** Makes a bridge call as page script does, on the WebView's bridge thread, then runs the UI thread. */
	void fromPage(Runnable call) throws Exception {
		// Named like the WebView's thread. ShadowRecordingWebView throws if the bridge touches the
		// WebView here instead of posting to the UI thread, and idling then runs what was posted.
		Thread bridgeThread = new Thread(call, "JavaBridge");
		bridgeThread.start();
		bridgeThread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> loadedUrls() {
		// Every URL in load order, where lastLoadedUrl gives only the newest.
		return ((ShadowRecordingWebView) Shadow.extract(activity.mWebview)).loadedUrls;
	}

	String lastLoadedUrl() {
		return shadowOf(activity.mWebview).getLastLoadedUrl();
	}

	/** Runs the main looper until the condition holds, as background tasks report back. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 polls 20 ms apart, about 10 seconds, running the main looper each time. The
		// last check fails with "timed out".
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}
}
