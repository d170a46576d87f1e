/*
 * Covers the loading spinner the page shows through the bridge, and how the WebViewClient handles
 * load errors. With no network, an error shows NoConnectionDialog, whose button loads an offline
 * page. With a network, an error only toasts.
 */
package com.garlatro.exigo;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpinnerAndOfflineTest extends RunningApp {
	@Test
	public void pageShowsAndHidesTheSpinner() throws Exception {
		// A title set before showing is applied to the spinner.
		fromPage(() -> bridge().SetLoadingSpinnerTitle("Saving"));
		fromPage(() -> bridge().ShowLoadingSpinner());
		// The bridge keeps the shown spinner in the static spin; hiding dismisses it and sets spin
		// back to null.
		LoadingSpinner spinner = JavaScriptInterface.spin;
		assertSame(spinner, ShadowDialog.getLatestDialog());
		assertTrue(spinner.isShowing());
		assertEquals("Saving", shadowOf(spinner).getTitle());

		fromPage(() -> bridge().HideLoadingSpinner());
		assertFalse(spinner.isShowing());
		assertNull(JavaScriptInterface.spin);
	}

	@Test
	public void loadErrorWithoutNetworkOffersTheOfflinePage() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the load error is treated as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WebViewClient client = shadowOf(activity.mWebview).getWebViewClient();
		client.onReceivedError(activity.mWebview, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", lastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoConnectionDialog");
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The offline page is loaded as data, and its link points to the server's login page with
		// a return to mobile.
		String page = shadowOf(activity.mWebview).getLastLoadData().data;
		assertTrue(page, page.contains("href=\"" + server.url() + "/Mobile/Account/Login?ReturnUrl=%2fmobile\""));
	}

	@Test
	public void loadErrorWithNetworkShowsToast() {
		// The network is present by default, so the error only toasts its description and no
		// dialog fragment is added.
		shadowOf(activity.mWebview).getWebViewClient().onReceivedError(activity.mWebview, WebViewClient.ERROR_TIMEOUT, "timed out", lastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error loading web page:  timed out", ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("NoConnectionDialog"));
	}
}
