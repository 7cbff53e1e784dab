/*
 * Cancels a subscription with one GET to the LMS Unsubscribe service, passing only the stored
 * session id. The parsed result code is then reported to the listener. Unlike the subscribe task
 * it calls neither onPurchaseStarted nor onFinished, so the listener gets only the outcome call.
 */
package com.velbetec.payments.deutschetelekom;

import android.os.AsyncTask;

import app.http.HttpRequest2;
import app.http.HttpResponse2;
import billing.plans.LmsContext;
import billing.plans.LmsException;
import billing.plans.LmsResponse;

import com.velbetec.payments.PurchaseListener;

class RomaniaUnsubscribeTask extends AsyncTask<Void, Void, Integer> {
	
	final RomaniaDTBillingServiceProvider provider;
	final PurchaseListener callback;
	final String sessionId;
	private Exception error;
	
	RomaniaUnsubscribeTask(RomaniaDTBillingServiceProvider provider, String sessionId, PurchaseListener callback) {
		this.provider = provider;
		this.sessionId = sessionId;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		
		try {
			// The base address comes from the current LMS session, as in the subscribe and charge
			// tasks.
			String purchaseUrl = LmsContext.getSession().getValue() + "/services/velbetec_rest/Unsubscribe";
			
			HttpRequest2 chargeRequest = new HttpRequest2(purchaseUrl, HttpRequest2.Method.GET);
			chargeRequest.addParam("session_id", sessionId);
			
			HttpResponse2 chargeResponse = chargeRequest.send();

			return new LmsResponse.BasicLmsResponse(chargeResponse.getBody()).resultCode2;
		} catch (LmsException e) {
			error = e;
			// A non-zero LMS error code with error set leads to onError.
			return e.getErrorCode();
		} catch (Exception e) {
			error = e;
			// Any other failure gives null and is reported as a cancellation.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 0 means unsubscribed; a non-zero code without an exception is also reported as
		// cancelled.
		if (result == null) {
			callback.onCancelled();
		} else if (result == 0) {
			callback.onSuccess();
		} else if (error != null) {
			callback.onError(error);
		} else {
			callback.onCancelled();
		}

	}
}
