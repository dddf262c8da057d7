/*
 * Background thread whose only work is posting the adapter update through a handler tied to its
 * creator's looper.
 */
package com.jalvazo.tipSkip;

import android.os.Handler;

final class AppLoaderThread extends Thread {
	/**
	 * Created with the constructing thread's looper, so the posted update runs on that thread.
	 */
	private Handler handler = new Handler();
	final BuyActivity activity;

	AppLoaderThread(BuyActivity a) {
	    activity = a;
	}

	public final void run() {
	    super.run();
	    handler.post(new AdapterUpdater(this));
	}
}
