/*
 * A single shared provider starts a one-time charge. doPurchase reads the authorization URL and
 * client id from string resources and turns the numeric plan id into text. It then runs a
 * GreecePurchaseTask with those values and the LMS session id. retryPurchase returns false, so a
 * purchase is never retried here.
 */
package com.velbetec.payments.deutschetelekom;

import android.app.Activity;

import billing.plans.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

public class GreeceDTBillingServiceProvider extends BillingServiceProvider {
	/**
	 * Shared with GreecePurchaseTask so that both classes log under one tag.
	 */
	static final String TAG = "GreeceDTBillingServiceProvider";
	
	private static final GreeceDTBillingServiceProvider mInstance = new GreeceDTBillingServiceProvider();

	public static GreeceDTBillingServiceProvider getInstance() {

		return mInstance;
	}
	
	@Override
	public boolean retryPurchase(String purchaseData, String signature) {

		return false;
	}

	@Override
	public void doPurchase(Activity activity, PurchasePlan2 purchase,
			PurchaseListener callback, String lmsSessionId, String userName) {

		String dtSdmAuthUrl = activity.getString(StringIds.sdp_authorization_url);
		String dtClientId = activity.getString(StringIds.client_id);
		String dtPlanId = String.valueOf(purchase.id);
		
		// The argument order must match the positions 0 to 3 that
		// GreecePurchaseTask.doInBackground reads.
		new GreecePurchaseTask(this, callback).execute(dtSdmAuthUrl, dtClientId, dtPlanId, lmsSessionId);
	}
}
