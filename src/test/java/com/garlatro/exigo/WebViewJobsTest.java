/*
 * Calls the WebViewClient and activity methods directly. It covers payment page scripts, tel
 * links, the back key, history after recreation, forced logout, and ExigoContext's HTML encoding
 * and last-error helpers.
 */
package com.garlatro.exigo;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewJobsTest extends RunningApp {
	private WebViewClient client() {
		return shadowOf(activity.mWebview).getWebViewClient();
	}

	@Test
	public void paymentPageGetsTheScriptAndTheSwipeButtonState() {
		// On a payment page, onPageFinished loads the check-field script, then a swipe button
		// script matching the reader state: disabled before a connection, enabled after one.
		client().onPageFinished(activity.mWebview, server.url() + "/Mobile/RenewalPayment");
		List<String> urls = loadedUrls();
		assertTrue(urls.get(urls.size() - 2).startsWith("javascript:"));
		assertTrue(urls.get(urls.size() - 2).contains("populateCheckFields"));
		assertEquals("javascript:(function() { DisableSwipeButton();})()", lastLoadedUrl());

		activity.onReceiveMsgConnected();
		client().onPageFinished(activity.mWebview, server.url() + "/Mobile/EnrollmentPayment");
		assertTrue(loadedUrls().get(loadedUrls().size() - 2).contains("populateCheckFields"));
		assertEquals("javascript:(function() { EnableSwipeButton();})()", lastLoadedUrl());
	}

	@Test
	public void telLinksDialAndOthersStay() {
		// A tel: link starts a dial intent and returns true. Other URLs return false and stay in
		// the WebView, even on another host.
		assertTrue(client().shouldOverrideUrlLoading(activity.mWebview, "tel:5551234"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:5551234"), dial.getData());

		assertFalse(client().shouldOverrideUrlLoading(activity.mWebview, "https://elsewhere.example/page"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backKeyGoesBackThenFinishes() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowOf(activity.mWebview).setCanGoBack(true);
		// The back key is consumed both times: with history it goes back, and without history the
		// activity finishes.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(activity.mWebview).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(activity.mWebview).setCanGoBack(false);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webViewStateSurvivesRecreation() {
		shadowOf(activity.mWebview).pushEntryToHistory(server.url() + "/Mobile/Account");
		// The current history entry is restored in the recreated activity.
		WebMainActivity recreated = controller.recreate().get();
		assertEquals(server.url() + "/Mobile/Account", recreated.mWebview.copyBackForwardList().getCurrentItem().getUrl());
	}

	@Test
	public void forceLogoutRestartsTheApp() {
		// ForceLogout toasts the reason with a prefix, starts WebMainActivity again, finishes the
		// current one and clears LastError.
		ExigoContext.LastError = "expired";
		ExigoContext.ForceLogout(activity, "session expired");
		assertEquals("Forcing Logout: session expired", ShadowToast.getTextOfLatestToast());
		assertEquals(WebMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(ExigoContext.HasLastError());
	}

	@Test
	public void helpersEncodeHtmlAndTellErrors() {
		// Encodes <, >, ", / and \ and non-ASCII characters as decimal references, so é (233)
		// becomes &#233;. Letters and spaces stay as they are.
		assertEquals("a&#60;b&#62; &#34;&#47;&#92; caf&#233;", ExigoContext.encodeHTML("a<b> \"/\\ café"));
		ExigoContext.LastError = null;
		assertFalse(ExigoContext.HasLastError());
		// An empty string counts as no error, like null.
		ExigoContext.LastError = "";
		assertFalse(ExigoContext.HasLastError());
		ExigoContext.LastError = "failed";
		assertTrue(ExigoContext.HasLastError());
		// The error is static, so it is reset to keep later tests unaffected.
		ExigoContext.LastError = null;
	}
}
