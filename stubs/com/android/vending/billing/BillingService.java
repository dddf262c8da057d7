/*
 * Each answer carries the paid value read when its call was made and is posted to the main looper.
 * An answer that runs after dispose finds a null listener and is dropped.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the store's billing service, which is not rebuilt here. It owns nothing and
 * every purchase ends unpaid; only a test's own call to setPaid marks the player selector paid.
 * Like the store, it answers on the main thread after the call returns.
 */
public final class BillingService {
    /** Receives the answers of the billing service */
    public interface Listener {
        void onOwnedResult(String sku, boolean owned);
        void onPurchaseResult(String sku, boolean paid);
    }

    private static boolean paid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public BillingService(Context context, Listener l) {
        listener = l;
    }

    /** For tests only: what the stand-in answers from now on */
    public static void setPaid(boolean p) {
        paid = p;
    }

    public void queryOwned(final String sku) {
        final boolean owned = paid;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onOwnedResult(sku, owned);
            }
        });
    }

    public void purchase(Activity activity, final String sku) {
        final boolean result = paid;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onPurchaseResult(sku, result);
            }
        });
    }

    /** Lets the service go: no answers arrive after this */
    public void dispose() {
        listener = null;
    }
}
