/*
 * When an error dialog closes, tells the shared purchase listener the purchase was cancelled, then
 * finishes the purchase activity to end the flow.
 */
package com.velbetec.payments.playstore;

import android.content.DialogInterface;

import com.velbetec.payments.playstore.utils.PlaystoreUtils;

class CancelOnDismissListener implements DialogInterface.OnDismissListener {
    final PlayStorePurchaseActivity activity;

    CancelOnDismissListener(PlayStorePurchaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        PlaystoreUtils.msListener.onCancelled();
        activity.finish();
    }
}
