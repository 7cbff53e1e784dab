/*
 * Delivers the verification outcome on the UI thread to the listener stored in PayPalUtils. A pass
 * gives onSuccess; otherwise onErrorWithMessage receives the last exception and a summary text.
 */
package com.velbetec.payments.paypal;

class VerificationResultRunnable implements Runnable {
    final PaymentVerificationThread thread;
    final boolean success;
    final Exception error;

    VerificationResultRunnable(PaymentVerificationThread thread,
                               boolean success,
                               Exception error) {
        this.thread = thread;
        this.success = success;
        this.error = error;
    }

    @Override
    public void run() {
        if (success) {
            PayPalUtils.mBuyListener.onSuccess();
        }
        else {
            // error is null when every call returned false without throwing, and the summary then
            // shows null as the failure reason.
            String details = thread.delegate.buildDetails(
                    thread.payKey, thread.paymentStatus,
                    error, thread.delegate.planId);
            PayPalUtils.mBuyListener.onErrorWithMessage(error, details);
        }
    }
}
