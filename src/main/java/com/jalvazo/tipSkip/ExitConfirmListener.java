/*
 * Handles a confirmed exit by stopping the background service and closing the activity.
 */
package com.jalvazo.tipSkip;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitConfirmListener implements DialogInterface.OnClickListener{
	final TipSkipActivity activity;
	
	ExitConfirmListener(TipSkipActivity a){
		activity = a;
	}

	/**
	 * User clicked Ok
	 * @param arg0 unused
	 * @param arg1 unused
	 */
	public final void onClick(DialogInterface arg0, int arg1) {
		// Cleared first so the activity's onDestroy skips its runs-in-background toast.
		activity.notifyBackground = false;
		activity.stopService(new Intent(activity.getBaseContext(), TipSkipService.class));
		activity.finish();
    }
}
