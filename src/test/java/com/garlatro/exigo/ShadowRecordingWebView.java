package com.garlatro.exigo;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every URL that the app loads, so that the tests see each script it runs on the page. */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {
	final List<String> loadedUrls = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		loadedUrls.add(url);
		super.loadUrl(url);
	}
}
