/*
 * Runs on the UI thread once PaymentCreationThread has built the payment. It asks the PayPal
 * service for a checkout Intent and starts that activity. Building the result delegate also stores
 * the activity and listener in PayPalUtils' static fields, and the later cancel, failure and
 * verification callbacks read those fields.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;
import android.content.Intent;

class PayPalCheckoutRunnable implements Runnable {
    final PaymentCreationThread paymentThread;
    final com.paypal.android.MEP.e_2 service;
    final com.paypal.android.MEP.i payment;

    PayPalCheckoutRunnable(PaymentCreationThread paymentThread,
                           com.paypal.android.MEP.e_2 service,
                           com.paypal.android.MEP.i payment) {
        this.paymentThread = paymentThread;
        this.service = service;
        this.payment = payment;
    }

    @Override
    public void run() {
        // Start the PayPal Activity (get the result through the delegate)
        Activity activity = paymentThread.activity;
        Intent intent = service.a(
                payment,
                activity,
                PayPalUtils.createPayPalResultDelegate(
                        activity, paymentThread.buyListener,
                        paymentThread.sessionId,
                        paymentThread.request));
        paymentThread.activity.startActivity(intent);
    }
}
