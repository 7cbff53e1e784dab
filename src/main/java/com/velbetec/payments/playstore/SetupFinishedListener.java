/*
 * Receives the billing helper's setup result and, when it succeeds, starts the purchase on the
 * activity; otherwise it only logs.
 */
package com.velbetec.payments.playstore;

import app.logging.Logger;

import com.velbetec.payments.playstore.model.IabResult;
import com.velbetec.payments.playstore.utils.BillingHelper;

class SetupFinishedListener implements BillingHelper.SetupListener {
    final PlayStorePurchaseActivity activity;

    SetupFinishedListener(PlayStorePurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                "Setup finished.");
        
        // isSuccess holds only for response code 0, so any other setup code leaves the purchase
        // unstarted.
        if (result.isSuccess()) {
            Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                    "Setup successful.");
            activity.startPurchase();
        }
    }
}
