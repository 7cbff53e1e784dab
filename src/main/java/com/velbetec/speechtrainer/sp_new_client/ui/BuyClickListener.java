/*
 * Starts buying one plan when its button is tapped, either straight away or after a confirmation
 * dialog, depending on a stored flag. The button is disabled for the click and re-enabled either
 * here on the direct path or by PurchaseCallback after the dialog.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import app.tracking.event.Event;
import billing.plans.PurchasePlan2;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

class BuyClickListener implements View.OnClickListener {

    BuyClickListener(SpCategoryBuyActivity activity, PurchasePlan2 product) {
        this.activity = activity;
        this.product = product;
    }

    final SpCategoryBuyActivity activity;
    final PurchasePlan2 product;

    @Override
    public void onClick(View view) {
        // Disabling first blocks repeated taps from starting a second purchase while a dialog or
        // purchase is pending.
        view.setEnabled(false);
        // When the storage flag is true the purchase waits for the dialog; PurchaseCallback then
        // buys and logs only for button id 1.
        if (TrainerApplication.getStorage().isBuyConfirmationAlertShown(activity.getApplicationContext())) {
            String title = activity.getString(StringResources.buy_confirmation_title);
            String text = activity.getString(StringResources.buy_confirmation_text, product.title);
            DialogUtils.showDialog(
                    activity,
                    title,
                    text,
                    -2,
                    new PurchaseCallback(BuyClickListener.this, view));
        } else {
            TrainerApplication.getStorage().startPurchase(
                    product,
                    activity,
                    activity.createPurchaseHandler(product));
            TrainerApplication.getAnalyticsTracker().logPurchase(
                    Event.PurchaseActionSelectContent,
                    product.title, product.price.longValue());
            view.setEnabled(true);
        }
    }
}
