/*
 * Posted to the UI thread after a purchase result is reported, it dismisses the progress spinner
 * if one was shown and then finishes the purchase activity.
 */
package com.velbetec.payments.playstore;

class FinishDialogRunnable implements Runnable {
    final PurchaseFinishedListener listener;

    FinishDialogRunnable(PurchaseFinishedListener purchaseFinishedListener) {
        listener = purchaseFinishedListener;
    }

    @Override
    public void run() {
        //The purchase flow has finished, so dismiss the spinner
        if (listener.activity.spinner != null) {
            listener.activity.spinner.dismiss();
        }
        listener.activity.finish();
    }
}
