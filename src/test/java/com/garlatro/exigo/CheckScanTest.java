package com.garlatro.exigo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garlatro.exigo.rest.NFIBServiceProxy;
import com.garlatro.exigo.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckScanTest extends RunningApp {
	/**
	 * The script expected whenever no usable result exists: all four fields empty.
	 */
	private static final String EMPTY_FIELDS = "javascript:(function() {populateCheckFields('{\"RoutingNumber\": \"\", "
			+ "\"AccountNumber\": \"\", \"CheckNumber\": \"\", \"Identifier\": \"\"}');})()";

	/**
	 * Returns the camera intent so each test can deliver its own result code for it.
	 */
	private Intent takePhoto() throws Exception {
		fromPage(() -> bridge().processCheckImage("token"));
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", photo.getScheme());
		// A blank 640x280 image stands in for the photo.
		ImageIO.write(new BufferedImage(640, 280, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
		return camera;
	}

	@Test
	public void scannedCheckFillsThePageFields() throws Exception {
		Intent camera = takePhoto();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> lastLoadedUrl().contains("populateCheckFields"));
		// Split from MICR_LINE "T011000015T 123456789U 1001": routing 011000015, account
		// 123456789, check 1001, and the whole line as Identifier.
		assertEquals("javascript:(function() {populateCheckFields('{\"RoutingNumber\": \"011000015\", "
				+ "\"AccountNumber\": \"123456789\", \"CheckNumber\": \"1001\", \"Identifier\": \"" + MICR_LINE + "\"}');})()",
				lastLoadedUrl());
		// The photo file is gone once the result has been processed.
		assertFalse(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
	}

	@Test
	public void scanSurvivesRecreationWhileTheCameraIsOpen() throws Exception {
		Intent camera = takePhoto();
		// Delivers the result to a recreated activity, so the photo path must survive recreation
		// for the fields to appear.
		activity = controller.recreate().get();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The new WebView may have loaded nothing yet, and String.valueOf turns a null into text
		// instead of throwing.
		waitFor(() -> String.valueOf(lastLoadedUrl()).contains("populateCheckFields"));
		assertTrue(lastLoadedUrl(), lastLoadedUrl().contains("\"RoutingNumber\": \"011000015\""));
	}

	@Test
	public void unreadableOrMissingResultWarnsAndEmptiesTheFields() throws Exception {
		// A new server returning an unreadable line must produce the warning toast and empty
		// fields.
		server.stop();
		server = new StandInServer(0, "user", "secret", "unreadable");
		NFIBServiceProxy.WebAPITestURL = server.url() + "/ProcessCheck/api";
		shadowOf(activity).receiveResult(takePhoto(), Activity.RESULT_OK, null);
		waitFor(() -> EMPTY_FIELDS.equals(lastLoadedUrl()));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Check Result:  "));

		server.stop();
		// Loading about:blank first stops the earlier EMPTY_FIELDS script from meeting the wait
		// before the new result arrives.
		activity.mWebview.loadUrl("about:blank");
		shadowOf(activity).receiveResult(takePhoto(), Activity.RESULT_OK, null);
		waitFor(() -> EMPTY_FIELDS.equals(lastLoadedUrl()));
		assertEquals("No Check Result", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledCameraEmptiesTheFields() throws Exception {
		// A cancelled camera empties the fields at once, with no background wait.
		shadowOf(activity).receiveResult(takePhoto(), Activity.RESULT_CANCELED, null);
		assertEquals(EMPTY_FIELDS, lastLoadedUrl());
	}
}
