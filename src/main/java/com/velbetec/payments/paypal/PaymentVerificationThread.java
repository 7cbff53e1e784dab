/*
 * Confirms a PayPal-reported success with the server on a background thread. It retries
 * PayPalVerifier.verifyPayment until one call returns true or about 30 seconds pass. The outcome
 * and the last exception are then posted to the UI thread through the activity stored in
 * PayPalUtils.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;

import app.logging.Logger;
import billing.plans.LmsException;

import java.io.IOException;

import org.xml.sax.SAXException;

class PaymentVerificationThread extends Thread {
    final PayPalResultDelegate delegate;
    final String paymentStatus;
    final String payKey;

    PaymentVerificationThread(PayPalResultDelegate delegate,
                              String payKey,
                              String paymentStatus) {
        this.delegate = delegate;
        this.payKey = payKey;
        this.paymentStatus = paymentStatus;
    }

    @Override
    public void run() {
        // Holds only the most recent failure. A later success leaves it set, but the result
        // runnable ignores it then. If calls only ever return false without throwing, it stays
        // null.
        Exception exception = null;

        boolean success = false;
        // The window is 30000 ms with a 2500 ms pause before each call, so there are about 12
        // calls, or fewer when server calls are slow. The last call can end after the window
        // because the time is checked only before the pause.
        long startTime = System.currentTimeMillis();

        // Try to verify it again and again until it
        // succeeds or some time passes
        while (!success &&
               System.currentTimeMillis() <
               startTime + 30000L) {
            try {
                // Wait a bit between attempts
                try {
                    // An interrupt only cuts the pause short, and the attempt still runs.
                    Thread.sleep(2500L);
                } catch (InterruptedException e) {
                }
                success = PayPalVerifier.verifyPayment(
                        delegate.sessionId, payKey, delegate.planId);
            } catch (LmsException e) {
                // This was not a network failure, but a payment validation error
                exception = e;
                Logger.warning("SP_PayPal", "Error verifying key '%s': %s",
                        payKey, e.getErrorCode());
                Logger.logException("SP_PayPal", exception);
            } catch (IOException e) {
                // A networking exception - let's try again
                exception = e;
                Logger.error("SP_PayPal",
                        "Error connecting to LMS:", exception);
            } catch (SAXException e) {
                exception = e;
                Logger.error("SP_PayPal",
                        "Error parsing LMS result:", exception);
            }
        }

        final boolean isLmsError = exception instanceof LmsException;
        Activity activity = PayPalUtils.mActivity;
        activity.runOnUiThread(
                new VerificationResultRunnable(this, success, exception));
    }
}
