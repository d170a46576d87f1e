package com.garlatro.exigo;

import android.webkit.GeolocationPermissions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider, so GeolocationPermissions.getInstance() throws there. This
 * hands out the framework class itself, whose methods are no-ops.
 */
@Implements(GeolocationPermissions.class)
public class ShadowGeolocationPermissions {
	private static final GeolocationPermissions INSTANCE = new GeolocationPermissions();

	@Implementation
	protected static GeolocationPermissions getInstance() {
		return INSTANCE;
	}
}
