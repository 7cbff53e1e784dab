/*
 * A single shared provider handles subscriptions. doPurchase reads the authorization URL and
 * client id from resources and runs a RomaniaSubscribeTask with those values, the plan id and the
 * LMS session id. cancelSubscription runs a RomaniaUnsubscribeTask that needs only a session id.
 * retryPurchase always returns false.
 */
package com.velbetec.payments.deutschetelekom;

import android.app.Activity;

import billing.plans.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

public class RomaniaDTBillingServiceProvider extends BillingServiceProvider {
	private static final RomaniaDTBillingServiceProvider mInstance = new RomaniaDTBillingServiceProvider();

	public static RomaniaDTBillingServiceProvider getInstance() {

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
		
		// This order matches the positions 0 to 3 read in RomaniaSubscribeTask.doInBackground.
		new RomaniaSubscribeTask(this, callback).execute(dtSdmAuthUrl, dtClientId, dtPlanId, lmsSessionId);
	}
	
	@Override
	public void cancelSubscription(PurchaseListener listener, String sessionId) {
		// Unsubscribing skips the authorization step and sends only the session id to the LMS.
		new RomaniaUnsubscribeTask(this, sessionId, listener).execute();
	}
	
}
