package com.velbetec.payments.playstore.utils;

import android.app.Activity;
import android.view.View;

/**
 * Starts a Play Store purchase of the builder's plan on each click.
 */
class PurchaseClickListener implements View.OnClickListener {
	final PurchaseButtonBuilder builder;
	final Activity activity;

	PurchaseClickListener(PurchaseButtonBuilder builder, Activity activity) {
		this.builder = builder;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The builder's fields are final, so every click buys the same plan for the same session
		// and user.
		builder.provider.doPurchase(activity, builder.purchasePlan, builder.listener, builder.lmsSessionId, builder.userName);
	}
}
