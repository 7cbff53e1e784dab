/*
 * Builds the Samsung purchase button on the owning activity's UI thread. computeOnUiThread also
 * creates the provider's progress spinner. The click listener it attaches starts the purchase
 * through the provider, using the stored plan, listener and strings.
 */
package com.velbetec.payments.samsung;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.BlockingUiTask;
import app.ui.DialogUtils;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;


class PurchaseButton extends BlockingUiTask {

	final PlasmaBillingServiceProvider provider;
	final Context context;
	final ViewGroup.LayoutParams params;
	final PurchasePlan2 plan;
	final PurchaseListener listener;
	/**
	 * extraData holds the caller's session ID and extraInfo holds the caller's extra data,
	 * following the argument order in createPurchaseButton.
	 */
	final String extraData;
	final String extraInfo;
	
	PurchaseButton(PlasmaBillingServiceProvider provider, Context context, ViewGroup.LayoutParams params, PurchasePlan2 plan, PurchaseListener listener, String extraData, String extraInfo) {
		this.provider = provider;
		this.context = context;
		this.params = params;
		this.plan = plan;
		this.listener = listener;
		this.extraData = extraData;
		this.extraInfo = extraInfo;
	}

	@Override
	protected Object computeOnUiThread(Activity owner) {
		// The spinner is created up front so that verifyPayment has one to show; doPurchase
		// replaces it when the button is clicked.
		provider.mSpinner = DialogUtils.createProgressDialog(0, owner, "", owner.getText(StringIds.purchase_spinner_text));
		Button btn = new Button(context);
		btn.setLayoutParams(params);
		btn.setOnClickListener(new PurchaseClickListener(this, owner));
		return btn;
	}
}
