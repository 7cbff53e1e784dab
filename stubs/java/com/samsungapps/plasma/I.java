// Stand-in for Samsung Apps' Plasma in-app purchase entry (obfuscated I): it asks PlasmaStandIn to buy an item of the item group and reports to the listener on the main thread.
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class I {

    private final String itemGroupId;
    private final Activity activity;
    private J listener;
    private int developerFlag;

    public I(String itemGroupId, Activity activity) {
        this.itemGroupId = itemGroupId;
        this.activity = activity;
    }

    /** The listener of this item group's requests. */
    public void a(J listener) {
        this.listener = listener;
    }

    /** Developer flag: 1 buys in the test mode (no charge), 0 for real. */
    public void a(int developerFlag) {
        this.developerFlag = developerFlag;
    }

    /** Buys the item: the ticket comes to onPurchaseItemInitialized, the outcome to onPurchaseItemFinished. */
    public boolean a(final int transactionId, String itemId) {
        final PlasmaStandIn.Outcome outcome = PlasmaStandIn.purchase(activity.getPackageName(), itemGroupId, itemId,
                developerFlag == 1);
        final J target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (outcome.ticket != null) {
                    target.onPurchaseItemInitialized(transactionId, 0, outcome.ticket);
                }
                target.onPurchaseItemFinished(transactionId, outcome.status, outcome.purchase);
            }
        });
        return true;
    }
}
