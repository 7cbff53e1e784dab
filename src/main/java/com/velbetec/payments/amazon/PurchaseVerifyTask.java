/*
 * Verifies a successful Amazon purchase with the server off the UI thread and reports the outcome
 * to the provider's listener. It first blocks in waitInitialize for the user id, then calls
 * PurchaseService.notifyAmazonPurchaseDone with the provider's session and plan. A failure leaves
 * retry data in default shared preferences under PURCHASE_DATA and LMS_ERROR_CODE. Success removes
 * any such data left by earlier attempts.
 */
package com.velbetec.payments.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import billing.plans.LmsException;
import billing.plans.PurchaseService;

import com.amazon.inapp.purchasing.H;

class PurchaseVerifyTask extends AsyncTask<Void, Void, Exception> {
    final AmazonBillingServiceProvider provider;
    final Context context;
    final H receipt;

   PurchaseVerifyTask(AmazonBillingServiceProvider provider, Context context, H receipt) {
      super();
      this.provider = provider;
      this.context = context;
      this.receipt = receipt;
   }

   @Override
   protected Exception doInBackground(Void... params) {
       SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
       SharedPreferences.Editor editor=prefs.edit();

      // If no user id arrives within 5 seconds, waitInitialize throws SocketTimeoutException,
      // which lands in the generic catch below and is stored with code -1.
      try {
         // Wait on this for a while...
         provider.waitInitialize();
         PurchaseService.notifyAmazonPurchaseDone (provider.mSessionId,
               provider.getUserId(),
               receipt.b(),
               provider.mPlan.id);

         // If payment was complete successfully, remove all data related to any old purchase.
         if (prefs.contains("com.velbetec.lms.services.PURCHASE_DATA")) {
             editor.remove("com.velbetec.lms.services.PURCHASE_DATA");
         }
         if (prefs.contains("com.velbetec.lms.services.LMS_ERROR_CODE")) {
             editor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
         }

      } catch (LmsException e) {
          int errorCode=e.getErrorCode();
          if ( (errorCode != 104) && (errorCode != 103) ) {  // We should only save the purchase details if it is a recoverable error.
             // Stored as userId@@receipt.b()@@plan id; for example, user u1, receipt.b() r9 and
             // plan 42 give "u1@@r9@@42".
             editor.putString    ("com.velbetec.lms.services.PURCHASE_DATA", provider.getUserId() + "@@" + receipt.b() + "@@" + String.valueOf(provider.mPlan.id));
             editor.putInt       ("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
             editor.commit();
          }
         provider.mSpinner.dismiss();
         e.printStackTrace ();
         return e;
      } catch (Exception e) {
         // Any failure other than LmsException is stored whatever its cause, with -1 as the error
         // code.
         editor.putString("com.velbetec.lms.services.PURCHASE_DATA", provider.getUserId() + "@@" + receipt.b() + "@@" + String.valueOf(provider.mPlan.id));
         editor.putInt   ("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
         provider.mSpinner.dismiss();
         e.printStackTrace ();
         return e;
      } finally {
         // Writes the removals or the stored retry data on every path; the LmsException branch has
         // already committed once before this.
         editor.commit();
      }
      return null;
   }

   @Override
   protected void onPostExecute(Exception e) {
      super.onPostExecute (e);
      // The returned exception decides the callback: null leads to onSuccess, and anything else is
      // passed to onError.
      provider.mSpinner.dismiss();

      if (e ==null) {
         provider.mListener.onSuccess();
      } else {
         provider.mListener.onError(e);
      }
   }
}
