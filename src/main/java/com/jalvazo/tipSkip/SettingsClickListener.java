/*
 * Click handler that opens the settings screen; the clicked view is ignored, so every view using
 * it behaves alike.
 */
package com.jalvazo.tipSkip;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener{

	final TipSkipActivity activity;

	SettingsClickListener(TipSkipActivity activity){
		this.activity = activity;
	}

	public final void onClick(View arg0) {
		activity.startActivity(new Intent(activity.getApplicationContext(),SettingsActivity.class));
	}
}
