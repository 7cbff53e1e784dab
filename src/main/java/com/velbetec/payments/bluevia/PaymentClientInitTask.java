/*
 * Creates the BlueVia PaymentClient and starts a checkout on a background thread. Back on the UI
 * thread, it either loads the checkout's auth page into the activity's WebView or ends the
 * purchase as cancelled. The client and session are written into the activity's fields, where
 * PaymentPollTask reads them later.
 */
package com.velbetec.payments.bluevia;

import android.net.Uri;
import android.os.AsyncTask;

import app.logging.Logger;
import lib.vendor.sdk.core.payment.client.PaymentClient;
import lib.vendor.sdk.core.payment.model.CheckoutRequest;

import com.velbetec.payments.StringIds;

class PaymentClientInitTask extends AsyncTask<Void, Void, Void> {
    final BlueViaPurchaseActivity activity;
    Exception error;

    PaymentClientInitTask(BlueViaPurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Logger.debug("BlueViaPurchaseActivity", "Creating client in mode: %s", activity.environment.toString());
            activity.paymentClient = new PaymentClient(activity.getApplicationContext(), activity.environment
                    , activity.getApplicationContext().getString(StringIds.bluevia_testing_key)
                    , activity.getApplicationContext().getString(StringIds.bluevia_testing_secret));

            CheckoutRequest request = new CheckoutRequest(activity.plan.billerPlanId, activity.plan.title);
            // amountCents and itemName were set in the activity's onCreate.
            activity.checkoutSession = activity.paymentClient.startCheckout(activity.amountCents, activity.itemName, request);
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            Logger.logException("BlueViaPurchaseActivity", e);
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.progressDialog.dismiss();
        super.onPostExecute(aVoid);
        // A thrown exception and a null checkoutSession both end as a cancel, never as an error.
        if (error != null || activity.checkoutSession == null) {
            activity.finish();
            BlueViaUtils.msListener.onCancelled();
            return;
        }
        // Shown again for the page load; VerifierWebViewClient dismisses it when the page
        // finishes.
        activity.progressDialog.show();
        Uri authUri=Uri.parse(activity.checkoutSession.getAuthUrl());
        activity.webView.loadUrl(authUri.toString());
    }
}
