/*
 * Dialog button handler that opens the music player's store page when the store app is present,
 * and otherwise shows a toast asking to install the store.
 */
package com.jalvazo.tipSkip;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class PlayStoreDialogListener implements DialogInterface.OnClickListener{
	final TipSkipActivity activity;

	PlayStoreDialogListener(TipSkipActivity a){
		activity = a;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	**/
	public final void onClick(DialogInterface arg0, int arg1) {
		// isPackageInstalled returns false when the package manager does not know the name, which
		// leads to the toast branch.
		if(activity.isPackageInstalled("com.android.vending")){
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The market scheme needs the store app to handle it, hence the install check above.
			i.setData(Uri.parse("market://details?id=com.google.android.music"));
			activity.startActivity(i);						
		}
		else{
			Toast.makeText(activity.getApplicationContext(),"Google Play Store is not installed please install",Toast.LENGTH_LONG).show();
		}
	}
}
