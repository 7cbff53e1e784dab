/*
 * Runs one purchase check off the main thread and reports the outcome to a PurchaseListener.
 * doInBackground calls PurchaseService.checkInPlatPay with the session id and plan id. It records
 * success, a retryable flag, an LMS error code and the caught exception in fields. onPostExecute
 * then reads those fields on the main thread and either saves retry data and reports a
 * cancellation, reports an error, or reports success.
 */
package com.velbetec.payments.inplat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.logging.Logger;
import billing.plans.LmsException;
import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;

import com.velbetec.payments.PurchaseListener;

import java.io.IOException;

import org.xml.sax.SAXException;

class PurchaseTask extends AsyncTask<Void, Void, Void> {
	final InPlatBillingServiceProvider billingProvider;
	final String lmsSessionId;
	final PurchasePlan2 plan;
	final Activity activity;
	final PurchaseListener listener;
	/**
	 * Outcome fields are written in doInBackground and read in onPostExecute. errorCode stays -1
	 * unless an LmsException supplies one, and execption stays null on success.
	 */
	boolean succeeded = false;
	boolean retryable = false;
	int errorCode = -1;
	Exception execption = null;

	PurchaseTask(InPlatBillingServiceProvider billingProvider,
			String lmsSessionId, PurchasePlan2 plan, Activity activity,
			PurchaseListener listener) {
		super();
		this.billingProvider = billingProvider;
		this.lmsSessionId = lmsSessionId;
		this.plan = plan;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Exception execption = null;
		try {
			this.succeeded = PurchaseService.checkInPlatPay(lmsSessionId,
					this.plan.id);
		} catch (LmsException exp) {
			this.errorCode = exp.getErrorCode();
			this.succeeded = false;
			// Only LMS codes 104 and 103 count as permanent. For example, code 104 gives retryable
			// false, so onPostExecute calls onError. Code 500 gives retryable true, so the
			// purchase is saved for a later retry.
			this.retryable = !(this.errorCode == 104 || this.errorCode == 103);
			Logger.logException("SP_MegaphoneBillingServiceProvider", exp);
			execption = exp;
		} catch (SAXException exp) {
			this.succeeded = false;
			this.retryable = true;
			Logger.logException("SP_MegaphoneBillingServiceProvider", exp);
			execption = exp;
		} catch (IOException exp) {
			this.succeeded = false;
			this.retryable = true;
			Logger.logException("SP_MegaphoneBillingServiceProvider", exp);
			execption = exp;
		} catch (Exception exp) {
			this.succeeded = false;
			this.retryable = true;
			Logger.logException("SP_MegaphoneBillingServiceProvider", exp);
			execption = exp;
		}

		this.execption = execption;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// If we were successful in updating LMS, finish here. Also finish here
		// on a permanent error. Only retry upon non-permenent errors.
		if (this.succeeded == false && this.retryable) {
			// Save the purchase data so the purchase can be retried later
			String purchaseData = this.lmsSessionId + "@@" + this.plan.id;
			// The purchase data is stored as "<session>@@<planId>" (for example "abc@@42")
			// together with the error code under fixed keys. A later save overwrites it, so only
			// one pending purchase is kept.
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this.activity
							.getApplicationContext());
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("com.velbetec.lms.services.PURCHASE_DATA",
					purchaseData);
			edit.putInt("com.velbetec.lms.services.LMS_ERROR_CODE",
					this.errorCode);
			edit.commit();
			// A retryable failure reaches the listener as a cancellation, not as an error.
			this.listener.onCancelled();
		} else if (this.succeeded == false && this.retryable == false) {
			this.listener.onError(this.execption);
		} else if (this.succeeded) {
			this.listener.onSuccess();
		}

	}
}
