/*
 * Runnable that the loader thread posts, which gives the activity's player list view a new adapter
 * over freshly loaded players.
 */
package com.jalvazo.tipSkip;

final class AdapterUpdater implements Runnable{
	final AppLoaderThread loader;

	AdapterUpdater(AppLoaderThread loader){
		this.loader = loader;
	}

	public final void run() {
	    loader.activity.playerListView.setAdapter(new PlayerListAdapter(loader.activity, loader.activity.getApplicationContext(), BuyActivity.loadPlayers(loader.activity)));
	}
}
