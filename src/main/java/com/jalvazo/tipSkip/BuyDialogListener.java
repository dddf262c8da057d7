package com.jalvazo.tipSkip;

import android.content.DialogInterface;
import android.content.Intent;

final class BuyDialogListener implements DialogInterface.OnClickListener{
	final TipSkipActivity activity;
	
	BuyDialogListener(TipSkipActivity a){
		activity = a;
	}

	/**
	 * User clicked ok
	 * @param arg0 Not used
	 * @param arg1 Not used
	 */
	public final  void onClick(DialogInterface arg0, int arg1) {
		// purchased is read at click time. If it is already bought, the dialog just closes.
		if(!activity.purchased)
			activity.startActivity(new Intent(activity.getApplicationContext(), BuyActivity.class));
		else{
			arg0.cancel();
		}
    }
}
