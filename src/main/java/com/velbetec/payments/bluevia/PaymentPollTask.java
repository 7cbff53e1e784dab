/*
 * Completes a BlueVia payment once the web checkout has produced a verifier. It exchanges the
 * checkout id, API key and verifier for an access token, creates the payment, and polls its status
 * until it is no longer PENDING. The payment client is closed in the finally block, after success
 * or failure. Back on the UI thread, a confirmed and valid payment moves on to completePurchase;
 * anything else finishes the activity as cancelled.
 */
package com.velbetec.payments.bluevia;

import android.os.AsyncTask;

import app.logging.Logger;
import lib.vendor.sdk.core.oauth.model.OAuthToken;
import lib.vendor.sdk.core.payment.model.PaymentState;
import lib.vendor.sdk.core.payment.model.PurchaseResult;

class PaymentPollTask extends AsyncTask<Void, Void, Void> {
    final BlueViaPurchaseActivity activity;
    final String verifier;
    Exception error;
    OAuthToken payment;
    PurchaseResult result;

    PaymentPollTask(BlueViaPurchaseActivity activity, String verifier) {
        super();
        this.activity = activity;
        this.verifier = verifier;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String checkoutId = activity.checkoutSession.getCheckoutId();
            String apiKey = activity.checkoutSession.getApiKey();
            payment = activity.paymentClient.getAccessToken(checkoutId, apiKey, verifier);
            Logger.debug("BlueViaPurchaseActivity", "Obtained access token");
            result = activity.paymentClient.createPayment(activity.amountCents, activity.itemName);
            PaymentState state;
            // Sleeps before each check, so a payment that stays pending for 4 seconds is checked
            // at about 1.5, 3.0 and 4.5 seconds; the loop has no round limit.
            do {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt returns with error unset, so onPostExecute judges result by the
                    // status it held before polling.
                    return null;
                }
                state = activity.paymentClient.getPaymentStatus(result.getPaymentId());
                Logger.debug("BlueViaPurchaseActivity", "Got payment status :%s", state.getStatus());
            } while (state.getStatus() == PaymentState.Status.PENDING);
            // Copies the final status onto result, which onPostExecute checks and PurchaseSaveTask
            // later reads for its payment id.
            result.setStatus(state.getStatus());
            result.setStatusInfo(state.getStatusInfo());
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            e.printStackTrace();
            error = e;
        } finally {
            activity.paymentClient.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        activity.progressDialog.dismiss();
        // Success needs all five conditions to hold; any status other than SUCCESS, or an invalid
        // result, ends as a cancel rather than an error.
        if (error != null || payment == null || result == null ||
                result.getStatus() != PaymentState.Status.SUCCESS || !result.isValid()) {
            activity.finish();
            BlueViaUtils.msListener.onCancelled();
        } else {
            activity.completePurchase(result);
        }
    }
}
