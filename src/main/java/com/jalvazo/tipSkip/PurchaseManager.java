/*
 * Links a screen to the billing service for the single product SKU_PLAYER_SELECTOR. The
 * constructor creates the service and asks at once whether the product is owned, and buy starts a
 * purchase. Both answers come back through the Listener callbacks: a positive one of either kind
 * calls unlock, and an unpaid purchase shows a toast. onDestroy must be called when the screen
 * goes.
 */
package com.jalvazo.tipSkip;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.vending.billing.BillingService;

/**
 * Speaks to the store's billing service about the player selector. Owned or bought, it saves
 * PlayerSelectorPurchased and SelectedPlayer 1 in "PlayerSettings".
 */
final class PurchaseManager implements BillingService.Listener{
    /** The store's product id of the player selector */
    static final String SKU_PLAYER_SELECTOR = "tipskip_assistant";
    final Activity activity;
    private final BillingService service;

    PurchaseManager(Activity a){
        activity = a;
        service = new BillingService(a, this);
        service.queryOwned(SKU_PLAYER_SELECTOR);
    }

    /** Asks the store to buy the player selector */
    void buy(){
        service.purchase(activity, SKU_PLAYER_SELECTOR);
    }

    /**
     * A not-owned answer changes nothing, so settings saved earlier stay.
     */
    public void onOwnedResult(String sku, boolean owned){
        if(owned)
            unlock();
    }

    public void onPurchaseResult(String sku, boolean paid){
        if(paid)
            unlock();
        else
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.SKU_tipSkip_ASSISTANT_Name)+" was not paid", Toast.LENGTH_LONG).show();
    }

    /** Unlocks all players and selects them */
    private void unlock(){
        // commit writes synchronously, so the values are stored before the callback returns. An
        // owned answer followed by a paid one just writes the same values twice.
        activity.getSharedPreferences("PlayerSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("PlayerSelectorPurchased", true).putInt("SelectedPlayer", 1).commit();
    }

    /** Lets the billing service go */
    void onDestroy(){
        service.dispose();
    }
}
