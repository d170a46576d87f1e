/*
 * Checks that Preview, once given a surface, opens the camera and sets its picture format, size
 * and focus mode, then starts the preview and autofocus. The shadow camera throws on autoFocus
 * before the preview runs, so the test also shows the order Preview uses.
 */
package com.garlatro.exigo;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewTest.ShadowDeviceCamera.class)
public class PreviewTest {
	/** As on a device, the camera refuses to focus before its preview runs. */
	@Implements(Camera.class)
	public static class ShadowDeviceCamera extends ShadowCamera {
		/**
		 * Mirrors a device, where calling autoFocus before startPreview fails.
		 */
		@Implementation
		@Override
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			if (!isPreviewing()) throw new RuntimeException("autoFocus failed");
			super.autoFocus(callback);
		}
	}

	@Test
	public void surfaceOpensAndSetsUpTheCamera() {
		Camera camera = Camera.open();
		Camera.Parameters supported = camera.getParameters();
		// Of these five sizes, the test expects Preview to choose 1600x1200 for an 800x480
		// surface.
		supported.set("picture-size-values", "2048x1536,1600x1536,1280x960,1600x1200,800x600");
		supported.setJpegQuality(90); // every device reports one; Robolectric's camera doesn't
		camera.setParameters(supported);
		// Released before Preview opens the camera itself.
		camera.release();

		Preview preview = new Preview(RuntimeEnvironment.getApplication());
		// Robolectric's holder has no surface, which a device's has by the time it changes.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface();
			}
		};
		preview.surfaceCreated(holder);
		// Format JPEG and size 800x480 are the values Preview sets up the camera from.
		preview.surfaceChanged(holder, ImageFormat.JPEG, 800, 480);

		Camera.Parameters chosen = preview.mCamera.getParameters();
		assertEquals(ImageFormat.JPEG, chosen.getPictureFormat());
		assertEquals(1600, chosen.getPictureSize().width);
		assertEquals(1200, chosen.getPictureSize().height);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, chosen.getFocusMode());
		// Both hold only if the preview started before autofocus, since the shadow throws
		// otherwise.
		assertTrue(shadowOf(preview.mCamera).hasRequestedAutoFocus());
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
	}
}
