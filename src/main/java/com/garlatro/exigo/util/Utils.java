package com.garlatro.exigo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/** True when the ConnectivityManager has a connected network. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/** The value put under the crash report key "Environment". */
	public static String getCrashlyticsKeyValue(ExigoBuildEnvironment buildEnvironment) {
		return buildEnvironment.name();
	}
}
