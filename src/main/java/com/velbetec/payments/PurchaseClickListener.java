/*
 * Click handler that turns a tap on the built button into a purchase on the task's provider.
 */
package com.velbetec.payments;

import android.app.Activity;
import android.view.View;

/** Starts the purchase when the button is clicked */
class PurchaseClickListener implements android.view.View.OnClickListener
{
	final PurchaseButtonTask buttonTask;
	final Activity activity;
	PurchaseClickListener(PurchaseButtonTask buttonTask, Activity activity)
	{
		this.buttonTask = buttonTask;
		this.activity = activity;
	}
	@Override
	public void onClick(View view)
	{
		// Each tap calls doPurchase again with the task's stored product, listener, unique
		// purchase ID and plan group ID, in that order.
		this.buttonTask.provider.doPurchase(activity, this.buttonTask.product, this.buttonTask.listener, this.buttonTask.uniquepPurchaseId, this.buttonTask.planGroupId);
	}						
}
