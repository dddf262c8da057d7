/*
 * Shows the buy screen for the player selector. onCreate inflates the layout, creates a
 * PurchaseManager, which sends its ownership query at once, and starts an AppLoaderThread given
 * this activity. loadPlayers builds the player list, the buy button forwards to the manager, and
 * onDestroy releases the manager before the activity goes.
 */
package com.jalvazo.tipSkip;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Buy screen of the player selector: lists the players it unlocks.
 */
public class BuyActivity extends Activity {
    /**The list of the players*/
    ListView playerListView;
    /**Buys the player selector*/
    private PurchaseManager purchaseManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);
        playerListView = (ListView) findViewById(R.id.playerListView);
        // Created before the loader thread starts. Its answer may already save the unlock while
        // the list is still loading.
        purchaseManager = new PurchaseManager(this);
        new AppLoaderThread(this).start();
    }

    /**
     * The players in the order of the main screen's icons: Google Play Music first, null while
     * it is installed but answers no media button.
     */
    static ArrayList<ActivityInfo> loadPlayers(BuyActivity activity) {
        PackageManager packageManager = activity.getPackageManager();
        ArrayList<ActivityInfo> players = new ArrayList<ActivityInfo>();
        try {
            // Throws NameNotFoundException when the package is absent. So slot 0 is held for
            // Google Play Music only when it is installed.
            packageManager.getPackageInfo("com.google.android.music", 0);
            players.add(null);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: no slot for it
        }
        // Google Play Music overwrites the null kept at index 0. Without that slot, set(0, …)
        // would throw IndexOutOfBoundsException. The HTC radio package is skipped. Example: Music
        // installed without a receiver, plus a.b with one, gives [null, a.b's info].
        for(ResolveInfo info : packageManager.queryBroadcastReceivers(
                new Intent(Intent.ACTION_MEDIA_BUTTON),0)){
            if(info.activityInfo.packageName.equals("com.google.android.music"))
                players.set(0, info.activityInfo);
            else if(!info.activityInfo.packageName.equals("com.htc.InternetRadio"))
                players.add(info.activityInfo);
        }
        return players;
    }

    /**
     * Buy button
     * @param arg0 Not needed
     */
    public void onClickBuy(View arg0) {
        purchaseManager.buy();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing service before the activity itself is torn down.
        purchaseManager.onDestroy();
        super.onDestroy();
    }
}
