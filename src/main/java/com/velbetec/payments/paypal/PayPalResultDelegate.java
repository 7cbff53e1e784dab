package com.velbetec.payments.paypal;

import android.app.Activity;

import app.logging.Logger;
import billing.plans.PurchasePlan2;

import com.paypal.android.MEP.l;

import java.io.Serializable;
import java.util.Locale;

/**
 * Receives success, failure and cancel notifications from the Paypal system.
 *
 * A reported success is verified with the server in the background before
 * the listener is notified.
 */
class PayPalResultDelegate implements l, Serializable {
    /**
     * Only the plan id is kept, so the delegate holds just primitive and string state.
     */
    final long planId;
    String sessionId;

    public PayPalResultDelegate(String sessionId, PurchasePlan2 plan) {
        this.planId = plan.id;
        this.sessionId = sessionId;
    }

    final String buildDetails(final String payKey, final String paymentStatus,
                                        final Exception error, final long planId) {
        // Locale.ENGLISH keeps %d output the same on every device. For example, plan 42 prints
        // "Plan ID: 42". error is printed with toString, or as "null".
        String details = String.format(Locale.ENGLISH,
                "********\n" +
                        "Paypal transaction details:\n" +
                        "Plan ID: %d\n" +
                        "Payment status: %s\n" +
                        "Payment key: %s\n" +
                        "Failure reason: %s\n" +
                        "********\n",
                planId, paymentStatus, payKey, error);
        return details;
    }

    /**
     * Called when the payment has been canceled.
     */
    @Override
    public void a(String paymentStatus) {
        Logger.warning("SP_PayPal",
                "PayPal payment canceled. paymentStatus:" + paymentStatus);

        // UI should only be manipulated on the main UI thread - that is why
        // this is run back on the UI thread
        final Activity activity = PayPalUtils.mActivity;
        // The listener is notified later on the UI thread, not inside this callback.
        activity.runOnUiThread(new CancelRunnable(this));
    }

    /**
     * Called when PayPal reports the payment as succeeded.
     *
     * The payment is then verified with the server on a background thread,
     * and the listener is notified of the outcome.
     */
    @Override
    public void a(String payKey, String paymentStatus) {
        Logger.info("SP_PayPal",
                String.format("PayPal payment success!. paymentStatus: %s, payKey: %s",
                        paymentStatus, payKey));
        PaymentVerificationThread paymentVerificationThread =
                new PaymentVerificationThread(this, payKey, paymentStatus);
        // The listener is not notified here. The verification thread does that once it finishes.
        paymentVerificationThread.start();
    }

    /**
     * Called when the payment fails.
     */
    @Override
    public void a(String paymentStatus, String correlationId, String payKey,
                  String errorId, String errorMessage) {
        Logger.warning("SP_PayPal",
                String.format("PayPal payment failed!. paymentStatus: %s, correlationID: %s, payKey: %s, errorID: %s, errorMessage: %s",
                        paymentStatus, correlationId, payKey, errorId, errorMessage));
        final Activity activity = PayPalUtils.mActivity;
        // The failure details logged above are not passed to the listener.
        activity.runOnUiThread(new FailureRunnable(this));
    }
}
