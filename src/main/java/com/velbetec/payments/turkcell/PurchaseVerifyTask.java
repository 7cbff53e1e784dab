/*
 * Confirms a finished Turkcell purchase with the billing backend off the UI thread. onPreExecute
 * shows a progress dialog on the provider's activity. doInBackground calls
 * PurchaseService.notifyPaymentDone with the session, plan and billing service id held by
 * TurkcellBillingServiceProvider, and records or clears a pending-retry entry in default
 * SharedPreferences. onPostExecute dismisses the dialog and reports success, or the returned
 * exception, to the provider's mBuyListener.
 */
package com.velbetec.payments.turkcell;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.ui.DialogUtils;
import billing.plans.LmsException;
import billing.plans.PurchaseService;

import com.velbetec.payments.StringIds;

class PurchaseVerifyTask extends AsyncTask<Void, Void, Exception>
{
    final TurkcellBillingServiceProvider provider;
    final Context context;
    ProgressDialog progressDialog;

    PurchaseVerifyTask(TurkcellBillingServiceProvider provider, Context context)
    {
        this.provider = provider;
        this.context = context;
    }

    @Override
    protected Exception doInBackground(Void... params)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try
        {
            provider.waitInitialize();
            PurchaseService.notifyPaymentDone(provider.mSessionId, provider.mActivity.getString(StringIds.billing_service_id), provider.mPlan.id, "");

            // A confirmed payment removes any entry saved by an earlier failed attempt, so no
            // retry is left pending.
            if (sharedPreferences.contains("com.velbetec.lms.services.PURCHASE_DATA"))
            {
                editor.remove("com.velbetec.lms.services.PURCHASE_DATA");
            }

            if (sharedPreferences.contains("com.velbetec.lms.services.LMS_ERROR_CODE"))
            {
                editor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
            }
        }
        catch (LmsException e)
        {
            int errorCode = e.getErrorCode();
            // Error codes 103 and 104 leave any stored entry as it was. Every other code saves
            // "billerId@@planId", so biller X and plan 42 give "X@@42", the form that
            // TurkcellBillingServiceProvider.retryPurchase splits on "@@".
            if ((errorCode != 104) && (errorCode != 103))
            {
                editor.putString("com.velbetec.lms.services.PURCHASE_DATA", provider.mActivity.getString(StringIds.billing_service_id) + "@@" + String.valueOf(provider.mPlan.id));
                editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
            }
            progressDialog.dismiss();
            e.printStackTrace();
            return e;
        }
        catch (Exception e)
        {
            // Other failures are saved the same way with error code -1.
            editor.putString("com.velbetec.lms.services.PURCHASE_DATA", provider.mActivity.getString(StringIds.billing_service_id) + "@@" + String.valueOf(provider.mPlan.id));
            editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
            progressDialog.dismiss();
            e.printStackTrace();
            return e;
        }
        finally
        {
            // Runs on every path, including the early returns, so the puts and removes above are
            // written.
            editor.commit();
        }
        // onPostExecute reads a null result as success.
        return null;
    }

    @Override
    protected void onPostExecute(Exception error)
    {
        super.onPostExecute(error);

        progressDialog.dismiss();

        if (error != null)
        {
            provider.mBuyListener.onError(error);
        }
        else
        {
            // purchase completed
            provider.mBuyListener.onSuccess();
        }
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = DialogUtils.createProgressDialog(0, provider.mActivity, "", provider.mActivity.getText(StringIds.purchase_spinner_text));
        progressDialog.show();
    }
}
