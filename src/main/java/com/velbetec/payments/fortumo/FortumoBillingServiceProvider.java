/*
 * A single shared provider opens FortumoPaymentActivity for a purchase. It passes the plan as an
 * object array and the provider's external permissions as extras under the two keys below. The
 * activity reads both extras back by those keys. retryPurchase always returns false.
 */
package com.velbetec.payments.fortumo;

import android.app.Activity;
import android.content.Intent;

import billing.plans.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

public class FortumoBillingServiceProvider extends BillingServiceProvider {
	private static final FortumoBillingServiceProvider mInstance = new FortumoBillingServiceProvider();

	/**
	 * Both keys are read back by FortumoPaymentActivity, so a change here must match there.
	 */
	public static final String PURCHASE_PLAN_KEY = "com.velbetec.payments.fortumo.PURCHASE_PLAN_KEY";
	public static final String EXTERNAL_PERMISSIONS = "com.velbetec.payments.fortumo.EXTERNAL_PERMISSIONS";
	
	private FortumoBillingServiceProvider() {
		// No permission guards the payment status broadcast: its receiver is not exported.
		setExternalPermissions((String) null);
	}

	public static FortumoBillingServiceProvider getInstance() {

		return mInstance;
	}
	
	@Override
	public boolean retryPurchase(String purchaseData, String signature) {

		return false;
	}

	@Override
	public void doPurchase(Activity activity, PurchasePlan2 purchasePlan,
			PurchaseListener callback, String lmsSessionId, String userName) {

		//Start the payment activity
        Intent intent = new Intent(activity.getApplicationContext(), FortumoPaymentActivity.class);
        
        // The plan is flattened to an object array because the activity rebuilds it with the
        // PurchasePlan2(Object[]) constructor.
        intent.putExtra(PURCHASE_PLAN_KEY, purchasePlan.toObjectArray());
        // The activity reads this extra as a String array and uses its first element.
        intent.putExtra(EXTERNAL_PERMISSIONS, getExternalPermissions());
        
        // Started from the caller's activity; the payment itself runs in FortumoPaymentActivity.
        activity.startActivity(intent);
	}
}
