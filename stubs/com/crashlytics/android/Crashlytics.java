// Stand-in for the Crashlytics crash-reporting service, which is not served here: it writes what
// the app would report to android.util.Log instead.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "started for " + context.getPackageName());
	}

	public static void setString(String key, String value) {
		Log.i(TAG, key + " = " + value);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logged exception", throwable);
	}
}
