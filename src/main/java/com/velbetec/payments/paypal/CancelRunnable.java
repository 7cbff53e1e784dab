/*
 * Runs on the UI thread and calls onCancelled on the listener stored in PayPalUtils after PayPal
 * reports a cancelled payment.
 */
package com.velbetec.payments.paypal;

class CancelRunnable implements Runnable {
    final PayPalResultDelegate delegate;

    CancelRunnable(PayPalResultDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        PayPalUtils.mBuyListener.onCancelled();
    }
}
