/*
 * Confirms a completed Plasma purchase with the server off the UI thread, then reports the outcome
 * to the provider's listener in onPostExecute. On success it clears any saved retry data. On
 * failure it saves the payment data and an error code under fixed preference keys, for a later
 * retryPurchase.
 */
package com.velbetec.payments.samsung;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import billing.plans.LmsException;
import billing.plans.PurchaseService;

import com.samsungapps.plasma.S;

class VerifyPurchaseTask extends AsyncTask<Void, Void, Exception> {
	
	final PlasmaBillingServiceProvider provider;
	final Context context;
	final S purchase;
	
	VerifyPurchaseTask(PlasmaBillingServiceProvider provider, Context context, S purchase) {
		this.provider = provider;
		this.context = context;
		this.purchase = purchase;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		String param2 = "";
		try {
			provider.waitInitialize();
			// param2 is built before the server call so that the LmsException branch can save it;
			// if an earlier step throws, it is still empty.
			param2 = provider.ticket.e() + "?param1=" + provider.ticket.a() + "&param2=" + provider.ticket.b() + "&param3=" + provider.ticket.c();
			PurchaseService.notifySamsungPurchaseDone(provider.mSessionId, purchase.f(), provider.mPlan.id, param2, provider.ticket.d());
			if(pref.contains("com.velbetec.lms.services.PURCHASE_DATA")){
				editor.remove("com.velbetec.lms.services.PURCHASE_DATA");
			}
			if(pref.contains("com.velbetec.lms.services.LMS_ERROR_CODE")){
				editor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
			}
			return null;
		} catch (LmsException e) {

			int errorCode = e.getErrorCode();
			// Error codes 103 and 104 leave any previously saved retry data as it was.
			if(errorCode != 104 && errorCode != 103){
				// Save the purchase for a later retry, except for error codes 103 and 104
				editor.putString("com.velbetec.lms.services.PURCHASE_DATA", purchase.f()+"@@" + provider.mPlan.id + "@@" + param2 + "@@" + provider.ticket.d());
				editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
			}

			provider.mSpinner.dismiss();
			e.printStackTrace();
			return e;
		
		} catch (Exception e) {
			
			// Unlike the LmsException branch, this record leaves out param2 and so holds three
			// fields; -1 is stored as the error code.
			editor.putString("com.velbetec.lms.services.PURCHASE_DATA", purchase.f()+"@@" + provider.mPlan.id + "@@" + provider.ticket.d());
			editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
			provider.mSpinner.dismiss();
			e.printStackTrace();
			return e;
		
		} finally {
			
			// Runs on every path, so removals and saved retry data are written before the task
			// returns.
			editor.commit();
		
		}
	
	}

	@Override
	protected void onPostExecute(Exception exceptionResult) {
		super.onPostExecute(exceptionResult);
		// Dismissed here as well because the success path in doInBackground does not dismiss it.
		provider.mSpinner.dismiss();
		if (exceptionResult != null) {
			provider.mBuyListener.onError(exceptionResult);
		}
		else {
			provider.mBuyListener.onSuccess();
		} 
	}
}
