/*
 * Drives WebMainActivity's reader callbacks directly, and SwipeCard through the bridge. It then
 * checks the scripts loaded into the WebView, the alerts shown, and the messages in
 * creditCardMgr's lists. The constants hold the exact scripts and texts the activity is expected
 * to produce.
 */
package com.garlatro.exigo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;

import IDTech.MSR.XMLManager.StructConfigParameters;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardReaderTest extends RunningApp {
	private static final String ENABLE = "javascript:(function() { EnableSwipeButton();})()";
	private static final String DISABLE = "javascript:(function() { DisableSwipeButton();})()";
	private static final String DETACH = "Please detach the reader in order to change a profile.";
	/**
	 * Unlike other failure text, this message is expected to make the activity start auto
	 * configuration.
	 */
	private static final String NO_XML = "Cannot initialize the XML file. Please make sure the network is accessible";

	@Test
	public void configurationLoadsOnlyFromAReadableFile() throws Exception {
		// At setup no XML file exists in filesDir, so the first manager's task reports that a file
		// must be selected.
		final CreditCardManager missing = activity.creditCardMgr;
		waitFor(() -> missing.textAreaTop.contains("Please select a correct file and try again."));

		// A minimal root element is enough for the load to report success.
		try (FileWriter xml = new FileWriter(new File(activity.getFilesDir(), "IDT_uniMagCfg.xml"))) {
			xml.write("<uniMagCfg/>");
		}
		// Builds a new manager whose task finds the file, which is why the new reference is read
		// from the activity.
		activity.InitializeCreditCardManager();
		final CreditCardManager loaded = activity.creditCardMgr;
		waitFor(() -> loaded.textAreaTop.contains("Reload XML file succeeded."));
	}

	@Test
	public void readerStateTogglesTheSwipeButton() {
		// Attaching and connecting both enable the swipe button.
		activity.onReceiveMsgToConnect();
		assertEquals(ENABLE, lastLoadedUrl());
		activity.onReceiveMsgConnected();
		assertEquals(ENABLE, lastLoadedUrl());
		assertTrue(activity.creditCardMgr.isReaderConnected);

		activity.onReceiveMsgDisconnected();
		assertEquals(DISABLE, lastLoadedUrl());
		assertFalse(activity.creditCardMgr.isReaderConnected);
	}

	@Test
	public void swipeCardStartsASwipeOnlyWithAReader() throws Exception {
		// With no connected reader, the manager only logs a warning.
		fromPage(() -> bridge().SwipeCard());
		assertTrue(activity.creditCardMgr.textAreaTop.contains("Please connect a reader first."));

		activity.onReceiveMsgConnected();
		fromPage(() -> bridge().SwipeCard());
		assertTrue(activity.creditCardMgr.textAreaTop.contains("Swipe started."));
	}

	@Test
	public void cardDataReachesThePageOnlyWhenValid() {
		// Each byte is written into the page field as two hex digits, so 11 bytes give 22
		// characters. The processing script is loaded after that.
		activity.onReceiveMsgCardData((byte) 0, new byte[] { 2, 0, 0, 0, 1, 0, 0, 0, 0, 1, 3 });
		assertEquals("javascript:(function() { $('#EncryptedCreditCardData')[0].value = '0200000001000000000103';})()",
				loadedUrls().get(loadedUrls().size() - 2));
		assertEquals("javascript:(function() { ProcessCardReaderResult();})()", lastLoadedUrl());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// This payload differs only in the tenth byte. It gets a bad-swipe alert and vibration,
		// yet the processing script still runs.
		activity.onReceiveMsgCardData((byte) 0, new byte[] { 2, 0, 0, 0, 1, 0, 0, 0, 0, 2, 3 });
		AlertDialog badSwipe = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bad Swipe Detected", shadowOf(badSwipe).getTitle());
		assertTrue(badSwipe.isShowing());
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals("javascript:(function() { ProcessCardReaderResult();})()", lastLoadedUrl());
	}

	@Test
	public void timeoutShowsTheAlert() {
		// A timeout disables the swipe button and alerts with the string resource, not the
		// reader's message.
		activity.onReceiveMsgTimeout("swipe timed out");
		assertEquals(DISABLE, lastLoadedUrl());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.swipe_timeout_error), shadowOf(alert).getMessage());
	}

	@Test
	public void failureInfoAsksToDetachOrStartsAutoConfiguration() {
		// While a reader is connected, a failure asks for it to be detached and starts no auto
		// configuration.
		activity.onReceiveMsgConnected();
		activity.onReceiveMsgFailureInfo(1, "Reader failure");
		assertEquals(DETACH, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.creditCardMgr.textAreaTop.contains("Auto configuration started."));

		activity.onReceiveMsgDisconnected();
		ShadowAlertDialog.reset();
		// Once the reader is detached, NO_XML starts auto configuration with no alert.
		activity.onReceiveMsgFailureInfo(2, NO_XML);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.creditCardMgr.textAreaTop.contains("Auto configuration started."));

		// Once a profile exists, the activity connects with it, and a later NO_XML failure no
		// longer restarts auto configuration.
		activity.onReceiveMsgAutoConfigCompleted(new StructConfigParameters());
		assertTrue(activity.creditCardMgr.textAreaTop.contains("Connecting with the auto-config profile."));
		// Clearing the list means the next check sees only messages from the following failure.
		activity.creditCardMgr.textAreaTop.clear();
		activity.onReceiveMsgFailureInfo(3, NO_XML);
		assertFalse(activity.creditCardMgr.textAreaTop.contains("Auto configuration started."));
	}
}
