/*
 * Builds a purchase Button through BlockingUiTask, which runs computeOnUiThread with the calling
 * Activity. BillingServiceProvider.createPurchaseButton waits in runAndWait and casts the result
 * to a View. First a progress dialog is stored in the provider's mSpinner field, so a later button
 * from the same provider replaces that reference. Each click then passes the final fields below to
 * doPurchase.
 */
package com.velbetec.payments;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import billing.plans.PurchasePlan2;
import app.ui.BlockingUiTask;
import app.ui.DialogUtils;

/** Building a button by using UI blocking task */
@SuppressWarnings("unchecked")
public class PurchaseButtonTask extends BlockingUiTask
{
	final BillingServiceProvider provider;
	final Context context;
	final ViewGroup.LayoutParams layoutParams;
	final PurchasePlan2 product;
	final PurchaseListener listener;
	final String uniquepPurchaseId;
	final String planGroupId;
	public PurchaseButtonTask(
		BillingServiceProvider provider, 
		Context context,					
		ViewGroup.LayoutParams layoutParams,										
		PurchasePlan2 product,
		PurchaseListener listener,
		String uniquepPurchaseId,
		String planGroupId)
	{
		this.provider = provider;
		this.context = context;
		this.layoutParams = layoutParams;
		this.product = product;
		this.listener = listener;
		this.uniquepPurchaseId = uniquepPurchaseId;
		this.planGroupId = planGroupId;
	}
	/** Create the progress dialog and return the button which starts the purchase */
	@Override
	protected Object computeOnUiThread(Activity parentActivity)
	{
		// Creating the progress dialog
		provider.mSpinner = 
			DialogUtils.createProgressDialog(0, 
				parentActivity,
				"", 
				parentActivity.getText(StringIds.purchase_spinner_text));
		// Built on the context passed in, which createPurchaseButton takes from
		// getApplicationContext, while the dialog above uses the Activity.
		Button button = new Button(context);
		button.setLayoutParams(layoutParams);		
		button.setOnClickListener(new PurchaseClickListener(this, parentActivity));						
		return button;
	}
}
