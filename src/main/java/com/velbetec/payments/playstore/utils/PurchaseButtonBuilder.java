package com.velbetec.payments.playstore.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.BlockingUiTask;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;

/**
 * Builds the purchase button on the UI thread; runAndWait blocks the caller until the button
 * exists. PlayStorePurchaseActivity shows its own spinner, so none is made here.
 */
class PurchaseButtonBuilder extends BlockingUiTask {
	final PlaystoreUtils provider;
	final Context context;
	final ViewGroup.LayoutParams layout;
	final PurchasePlan2 purchasePlan;
	final PurchaseListener listener;
	final String lmsSessionId;
	final String userName;

	PurchaseButtonBuilder(PlaystoreUtils provider, Context context, ViewGroup.LayoutParams layout, PurchasePlan2 purchasePlan,
			PurchaseListener listener, String lmsSessionId, String userName) {
		this.provider = provider;
		this.context = context;
		this.layout = layout;
		this.purchasePlan = purchasePlan;
		this.listener = listener;
		this.lmsSessionId = lmsSessionId;
		this.userName = userName;
	}

	@Override
	protected Object computeOnUiThread(Activity activity) {
		// Built with the stored context; the activity goes only to the click listener.
		Button button = new Button(context);
		button.setLayoutParams(layout);
		// Every click starts a new purchase with the same plan, session id and user name.
		button.setOnClickListener(new PurchaseClickListener(this, activity));
		// The button becomes the task's result, which runAndWait hands back to the blocked caller.
		return button;
	}
}
