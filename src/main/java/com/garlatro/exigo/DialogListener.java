/*
 * Receives a dialog fragment's positive, neutral or negative button press, with the fragment
 * itself.
 */
package com.garlatro.exigo;

import android.support.v4.app.DialogFragment;

public interface DialogListener {
  public void onDialogPositiveClick(DialogFragment dialog);
  public void onDialogNeutralClick(DialogFragment dialog);
  public void onDialogNegativeClick(DialogFragment dialog);
}
