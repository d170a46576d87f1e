package com.garlatro.exigo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user that the network is down. Its button hands over to the host activity, which
 * must implement DialogListener.
 */
public class NoConnectionDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error_dialog_header);
		builder.setMessage(R.string.no_connection_message);
		builder.setNeutralButton(R.string.no_connection_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((DialogListener) getActivity()).onDialogNeutralClick(NoConnectionDialog.this);
			}
		});
		return builder.create();
	}
}
