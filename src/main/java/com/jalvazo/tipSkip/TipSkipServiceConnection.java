/*
 * Hands a bound service's controller to a TipSkipActivity. The binder must be a ServiceBinder, or
 * the cast throws. On disconnect playerControl goes back to null, so its users must check for
 * null.
 */
package com.jalvazo.tipSkip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound service's MediaKeyController to the main screen.
 */
final class TipSkipServiceConnection implements ServiceConnection{
	final TipSkipActivity activity;

	TipSkipServiceConnection(TipSkipActivity a){
		activity = a;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.playerControl = ((ServiceBinder) binder).getPlayerControl();
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.playerControl = null;
	}
}
