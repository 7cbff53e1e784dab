/*
 * Reports a confirmed BlueVia payment to the server off the UI thread and keeps retry data if that
 * fails. On success it clears any earlier PURCHASE_DATA and LMS_ERROR_CODE entries. On failure it
 * writes them in the form that BlueViaUtils.retryPurchase parses. The UI-thread step then finishes
 * the activity and reports success or error to BlueViaUtils.msListener.
 */
package com.velbetec.payments.bluevia;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import billing.plans.LmsException;
import billing.plans.PurchaseService;
import lib.vendor.sdk.core.payment.model.PurchaseResult;

class PurchaseSaveTask extends AsyncTask<Void, Void, Void> {
    final BlueViaPurchaseActivity activity;
    final SharedPreferences preferences;
    final PurchaseResult purchase;
    Exception error;

    PurchaseSaveTask(BlueViaPurchaseActivity activity, SharedPreferences preferences,PurchaseResult purchase) {
        super();
        this.activity = activity;
        this.preferences = preferences;
        this.purchase = purchase;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // plan and sessionId come from the activity's onCreate, and purchase.getPaymentId() is
            // the payment created by PaymentPollTask.
            PurchaseService.notifyBlueViaPurchaseDone(activity.sessionId, purchase.getPaymentId(), activity.plan.billerPlanId, activity.plan.id);

            // If payment was complete successfully, remove all data related to any old purchase.
            if (preferences.contains("com.velbetec.lms.services.PURCHASE_DATA")) {
                editor.remove("com.velbetec.lms.services.PURCHASE_DATA");
            }
            if (preferences.contains("com.velbetec.lms.services.LMS_ERROR_CODE")) {
                editor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
            }
        } catch (LmsException e) {
            int errorCode = e.getErrorCode();
            if ((errorCode != 104) && (errorCode != 103)) {  // We should only save the purchase details if it is a recoverable error.
                // For payment p7, biller plan gold and plan id 3, this stores "p7@@gold@@3"
                // together with the error code.
                editor.putString("com.velbetec.lms.services.PURCHASE_DATA", purchase.getPaymentId() + "@@" + activity.plan.billerPlanId + "@@" + String.valueOf(activity.plan.id));
                editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
            }
            activity.progressDialog.dismiss();
            e.printStackTrace();
            error = e;
        } catch (Exception e) {
            // Failures other than LmsException are stored in every case, with -1 as the error
            // code.
            editor.putString("com.velbetec.lms.services.PURCHASE_DATA", purchase.getPaymentId() + "@@" + activity.plan.billerPlanId + "@@" + String.valueOf(activity.plan.id));
            editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
            activity.progressDialog.dismiss();
            e.printStackTrace();
            error = e;
        }
        // One commit covers every branch, so the removals or the stored retry data are written
        // before onPostExecute runs.
        editor.commit();

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        activity.progressDialog.dismiss();
        // Both outcomes finish the activity before calling the listener, and the error is passed
        // to onError as thrown.
        if (error != null) {
            activity.finish();
            BlueViaUtils.msListener.onError(error);
            return;
        }
        activity.finish();
        BlueViaUtils.msListener.onSuccess();
    }
}
