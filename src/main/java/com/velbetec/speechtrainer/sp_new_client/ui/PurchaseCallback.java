/*
 * Handles the answer to the buy confirmation dialog opened by BuyClickListener. It starts the
 * purchase and logs it only for button id 1, and it re-enables the buy button for every answer.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import app.tracking.event.Event;
import billing.plans.PurchasePlan2;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.billing.BrandingBillingProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

class PurchaseCallback implements DialogUtils.DialogClickCallback {

    PurchaseCallback(BuyClickListener listener, View view) {
        this.owner = listener;
        this.view = view;
    }

    final BuyClickListener owner;
    final View view;

    @Override
    public void onClick(int pressedButtonId) {
        // Any other button id skips both the purchase and the analytics entry.
        if (pressedButtonId == 1) {
            BrandingBillingProvider purchaseProvider = TrainerApplication.getStorage();
            PurchasePlan2 product = owner.product;
            purchaseProvider.startPurchase(
                    product,
                    owner.activity,
                    owner.activity.createPurchaseHandler(product));

            TrainerApplication.getAnalyticsTracker().logPurchase(
                    Event.PurchaseActionSelectContent,
                    owner.product.title,
                    owner.product.price.longValue());
        }
        // Sitting outside the if, this undoes BuyClickListener's disable whichever button was
        // pressed.
        view.setEnabled(true);
    }
}
