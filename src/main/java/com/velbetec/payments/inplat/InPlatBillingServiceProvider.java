/*
 * Provides a singleton billing provider whose purchases run as a background PurchaseTask, which
 * checks the plan with the purchase service. It offers no retry of saved purchase data.
 */
package com.velbetec.payments.inplat;

import android.app.Activity;

import billing.plans.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

public class InPlatBillingServiceProvider extends BillingServiceProvider {
	
	private static final String TAG = "SP_MegaphoneBillingServiceProvider";
	
	private static final InPlatBillingServiceProvider mInstance = new InPlatBillingServiceProvider();
	
	public static InPlatBillingServiceProvider getInstance() {
		return mInstance;
	}

	@Override
	public void doPurchase(Activity activity, PurchasePlan2 plan,
			PurchaseListener listener, String lmsSessionId, String userName) {
		
		// A new task is built for each call because an AsyncTask instance can be executed only
		// once.
		PurchaseTask purchaseTask = new PurchaseTask(this, lmsSessionId, plan, activity, listener);
		
		purchaseTask.execute();
	}

	@Override
	public boolean retryPurchase(String lmsSessionId, String purchaseData) {
		return false;
	}

}
