/*
 * Starts a purchase when the PayPal button is clicked. It calls doPurchase with the plan,
 * listener, session and custom id held by the button factory. Each click starts a new creation
 * thread after the sandbox setting is re-checked.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;
import android.view.View;

class PurchaseClickListener implements View.OnClickListener {
    final PurchaseButtonFactory purchaseButton;
    final Activity hostActivity;

    PurchaseClickListener(PurchaseButtonFactory purchaseButton, Activity hostActivity) {
        this.purchaseButton = purchaseButton;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onClick(View v) {
        purchaseButton.utils
                .doPurchase(hostActivity,
                        purchaseButton.request, purchaseButton.buyListener,
                        purchaseButton.sessionId, purchaseButton.customId);
    }
}
