/*
 * Checks the state right after launch: the mobile page loads from the server, the bridge is
 * registered, and the user agent ends with the app's suffix. It also checks that the action bar is
 * hidden, the card reader exists, and the music stream is at full volume.
 */
package com.garlatro.exigo;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends RunningApp {
	@Test
	public void launchLoadsTheMobileAppWithTheBridge() {
		assertEquals(server.url() + "/Mobile/", lastLoadedUrl());
		assertNotNull(bridge());
		assertTrue(activity.mWebview.getSettings().getUserAgentString()
				.endsWith(" " + activity.getString(R.string.android_webview_user_agent_suffix)));
		assertFalse(activity.getSupportActionBar().isShowing());
		assertNotNull(activity.creditCardMgr.myUniMagReader);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The assertion expects launch to raise the music stream to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
