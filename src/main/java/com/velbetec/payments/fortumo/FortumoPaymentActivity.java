/*
 * Runs one payment and closes. onCreate rebuilds the plan from the intent and enables the payment
 * broadcast with the first permission value. startPayment then looks up the service id and secret
 * for the plan's biller id in two string-map resources, builds a PaymentRequest and calls
 * makePayment. purchasePlan must be set before startPayment reads it.
 */
package com.velbetec.payments.fortumo;

import android.os.Bundle;

import core.framework.app.util.ResourceUtils;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.FortumoIds;

import java.util.Map;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

public class FortumoPaymentActivity extends PaymentActivity {
	
	private PurchasePlan2 purchasePlan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		purchasePlan = new PurchasePlan2((Object[])getIntent().getSerializableExtra(FortumoBillingServiceProvider.PURCHASE_PLAN_KEY));

		String[] offerPermissionsParams = getIntent().getExtras().getStringArray(FortumoBillingServiceProvider.EXTERNAL_PERMISSIONS);
		// The first array element is the permission; the provider sets it to null.
		MpUtils.enablePaymentBroadcast(this, offerPermissionsParams[0]);
		
        startPayment();
	}
	
    protected void startPayment() {
        Map<String, String> billerPlanIdToTargetId = ResourceUtils.readStringMap(this, FortumoIds.fortumo_biller_id_service_id_mapping);
        Map<String, String> billerPlanIdToServiceSecret = ResourceUtils.readStringMap(this, FortumoIds.fortumo_biller_id_in_app_secret_mapping);
        // Both maps are keyed by billerPlanId; a plan missing from a map gives null to setService.
        String targetId = billerPlanIdToTargetId.get(purchasePlan.billerPlanId);
        String secret = billerPlanIdToServiceSecret.get(purchasePlan.billerPlanId);

        PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
        builder.setService(targetId, secret);
        builder.setDisplayString(purchasePlan.title);
        builder.setProductName(purchasePlan.billerPlanId);
        builder.setType(1);
        
        makePayment( builder.build() );
        // The activity finishes right after handing off the request, so it keeps no state for the
        // result.
        finish();
    }
}
