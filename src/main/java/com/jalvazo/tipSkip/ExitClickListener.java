/*
 * Click handler that asks the user to confirm quitting; only the OK button goes on, through the
 * confirm listener.
 */
package com.jalvazo.tipSkip;

import android.app.AlertDialog;
import android.view.View;

final class ExitClickListener implements View.OnClickListener{
	final TipSkipActivity activity;

	ExitClickListener(TipSkipActivity a){
		activity = a;
	}

	/**
	 * Ask the user to exit tipSkip
	 * @param arg0 Not needed
	 */
	public final void onClick(View arg0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Exit");
        builder.setMessage("\nDo you really want to quit tipSkip?\n");
        builder.setPositiveButton(android.R.string.ok, new ExitConfirmListener(activity));
        // A null listener makes Cancel simply dismiss the dialog and leave the app running.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create();
        builder.show();
    }
}
