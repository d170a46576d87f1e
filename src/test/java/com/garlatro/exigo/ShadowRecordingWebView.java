package com.garlatro.exigo;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every URL that the app loads, so that the tests see each script it runs on the page. As on a
 * device, the WebView refuses calls from any thread but the UI thread.
 */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {
	final List<String> loadedUrls = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		checkThread();
		loadedUrls.add(url);
		super.loadUrl(url);
	}

	@Implementation
	@Override
	protected void clearCache(boolean includeDiskFiles) {
		checkThread();
		super.clearCache(includeDiskFiles);
	}

	private static void checkThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
		}
	}
}
