/*
 * Builds the PayPal payment off the UI thread, then hands it to PayPalCheckoutRunnable on the UI
 * thread so checkout can start. The fields keep the purchase details for that runnable, which
 * reads them back through this thread object.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;

import billing.plans.PurchasePlan2;

import com.paypal.android.MEP.e_2;
import com.paypal.android.MEP.i;
import com.velbetec.payments.PurchaseListener;

class PaymentCreationThread extends Thread {
    final PurchasePlan2 request;
    final String customId;
    final PurchaseListener buyListener;
    final String sessionId;
    final Activity activity;

    PaymentCreationThread(Activity activity, PurchasePlan2 request, String customId,
                          PurchaseListener buyListener, String sessionId) {
        this.activity = activity;
        this.request = request;
        this.customId = customId;
        this.buyListener = buyListener;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        // doPurchase has already called restartIfToggledSandbox to initialize the service before
        // it started this thread.
        e_2 pp = e_2.p();
        // Build the PayPal payment:
        final i payment =
                PayPalUtils.createPayPalPayment(activity, request, customId);

        // Back to the UI thread to *really* start the checkout through PayPal
        activity.runOnUiThread(new PayPalCheckoutRunnable(this, pp, payment));
    }
}
