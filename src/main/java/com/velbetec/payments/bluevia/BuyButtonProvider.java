/*
 * Builds the buy button on the UI thread through BlockingUiTask, which calls computeOnUiThread
 * with the current activity. The constructor only stores the utilities, layout, plan, listener and
 * strings. The click handler then receives this task and the activity, so everything it needs
 * arrives through these package-visible fields.
 */
package com.velbetec.payments.bluevia;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.BlockingUiTask;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

/**
 * A task to create the buy button.
 * 
 * This task is used to run the creation of the button on the UI
 * thread.
 * 
 */
class BuyButtonProvider extends BlockingUiTask {
	final Context context;
	final ViewGroup.LayoutParams params;
	final PurchasePlan2 purchase;
	final PurchaseListener callback;
	final BlueViaUtils utils;
	final String text;
	final String description;
	
	BuyButtonProvider(BlueViaUtils utils, Context context, ViewGroup.LayoutParams params,
			PurchasePlan2 purchase, PurchaseListener callback,
			String text, String description) {
		
		this.utils = utils;
		this.context = context;
		this.params = params;
		this.purchase = purchase;
		this.callback = callback;
		this.text = text;
		this.description = description;
	}
	
	@Override
	protected Object computeOnUiThread(Activity activity) {
		Button button = new Button(context);
		button.setLayoutParams(params);
		// The listener is given this task rather than separate values, so it reads the plan,
		// callback and utilities from the fields above when the button is clicked.
		button.setOnClickListener(new BlueViaClickListener(this, activity));
		// The label comes from the string resource id, not from the text field.
		button.setText(StringIds.blue_via_buy_button_text);
		return button;
	}
}
