/*
 * Turns a finished purchase result into a call on the shared PlaystoreUtils.msListener, then
 * closes the purchase activity. Success calls onSuccess. Failures are mapped by response code to a
 * PurchaseError, except -1003: it reports the first verification error if the result carries one,
 * and otherwise a cancellation. In every branch, dismissing the spinner and finishing are posted
 * through runOnUiThread, so they run on the UI thread whichever thread delivered this callback.
 */
package com.velbetec.payments.playstore;

import app.logging.Logger;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.model.IabResult;
import com.velbetec.payments.playstore.model.PurchaseInfo;
import com.velbetec.payments.playstore.utils.BillingHelper;
import com.velbetec.payments.playstore.utils.PlaystoreUtils;

class PurchaseFinishedListener implements BillingHelper.PurchaseResultListener {
    final PlayStorePurchaseActivity activity;

    PurchaseFinishedListener(PlayStorePurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(IabResult result, PurchaseInfo info) {
        int responseCode = result.getResponseCode();
        Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                "Purchase finished: " + result + ", purchase: " + info +  ", response code: " + responseCode);
        if (result.isSuccess()) {
            Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                    "purchase was successfully sent to server");
            PlaystoreUtils.msListener.onSuccess();
        }
        else {
        	// Only -1005 maps to USER_CANCELED. Codes not listed below, such as 6, fall through to
        	// GENERAL_ERROR.
        	final int responseCodeCancelled = -1005;
            if (responseCode == responseCodeCancelled) {
                Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                        "user canceled purchase");
                PlaystoreUtils.msListener.onPurchaseError(PurchaseListener.PurchaseError.USER_CANCELED);
            }
            else if (responseCode == 7) {
                PlaystoreUtils.msListener.onPurchaseError(PurchaseListener.PurchaseError.ALREADY_PURCHASED);
            }
            else if (responseCode == -1003) {
                // The inventory is set only by IabResult's three-argument constructor. If it is
                // null or lists no errors, the failure is reported as a cancellation instead of an
                // error.
                if (result.getInventory() != null && result.getInventory().getErrors().size() > 0) {
                    // The first recorded error is cast to Exception, so an element of another type
                    // would throw ClassCastException here.
                    PlaystoreUtils.msListener.onError((Exception) result.getInventory().getErrors().get(0));
                }
                else {
                    PlaystoreUtils.msListener.onCancelled();
                }
            }
            else if (responseCode == 3) {
                Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                        "purchase failed - billing unavailable");
                PlaystoreUtils.msListener.onPurchaseError(PurchaseListener.PurchaseError.BILLING_UNAVAILABLE);
            }
            else if (responseCode == 4) {
                Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                        "purchase failed - item unavailable");
                PlaystoreUtils.msListener.onPurchaseError(PurchaseListener.PurchaseError.ITEM_UNAVAILABLE);
            }
            else if (responseCode == 5) {
                Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                        "purchase failed - developer error");
                PlaystoreUtils.msListener.onPurchaseError(PurchaseListener.PurchaseError.DEVELOPER_ERROR);
            }
            else {
                Logger.debug("SP.sp_feature.inAppBilling PlayStorePurchaseActivity",
                        "purchase failed - general error");
                PlaystoreUtils.msListener.onPurchaseError(PurchaseListener.PurchaseError.GENERAL_ERROR);
            }
        }
        // This runs after every branch, so the activity finishes on success as well as on failure.
        activity.runOnUiThread(new FinishDialogRunnable(this));
    }
}
