package com.garlatro.exigo;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner dialog that the page shows through the bridge while it works.
 */
public class LoadingSpinner extends ProgressDialog {

	public LoadingSpinner(Context context) {
		super(context);
	}

	/** Builds a spinner with the given title and message, shows it and returns it. */
	public static LoadingSpinner show(Context context, CharSequence title, CharSequence message) {
		LoadingSpinner spinner = new LoadingSpinner(context);
		spinner.setTitle(title);
		spinner.setMessage(message);
		spinner.setIndeterminate(true);
		spinner.show();
		return spinner;
	}
}
