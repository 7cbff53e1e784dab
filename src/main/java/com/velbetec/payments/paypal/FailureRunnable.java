/*
 * Runs on the UI thread and calls onCancelled on the listener stored in PayPalUtils after PayPal
 * reports a failed payment.
 */
package com.velbetec.payments.paypal;

class FailureRunnable implements Runnable {
    final PayPalResultDelegate delegate;

    FailureRunnable(PayPalResultDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        PayPalUtils.mBuyListener.onCancelled();
    }
}
