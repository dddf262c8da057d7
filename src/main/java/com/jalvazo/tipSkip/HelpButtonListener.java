/*
 * Click listener for the main screen's info button; each click builds and shows a fresh help
 * dialog attached to the given activity.
 */
package com.jalvazo.tipSkip;

import android.app.AlertDialog;
import android.view.View;

/**
 * Info button. Shows how to use tipSkip.
 */
final class HelpButtonListener implements View.OnClickListener{
	final TipSkipActivity activity;

	HelpButtonListener(TipSkipActivity a){
		activity = a;
	}

	/**
	 * Shows the help dialog
	 * @param arg0 Not needed
	 */
	public final void onClick(View arg0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Help");
        builder.setMessage("\nKnock on the back of your phone:\n2 knocks: next track\n3 knocks: double previous\n4 knocks: play/pause\n(change them in the settings)\n\nOn this screen:\ntap: play/pause\nswipe right: previous track\nswipe left: next track\n");
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create();
        builder.show();
    }
}
