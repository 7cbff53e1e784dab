/*
 * Starts a purchase when the Samsung button is tapped, passing the button's plan, listener and
 * strings to doPurchase along with the activity captured when the button was built.
 */
package com.velbetec.payments.samsung;

import android.app.Activity;
import android.view.View;


class PurchaseClickListener implements View.OnClickListener {

	final PurchaseButton owner;
	final Activity activity;
	
	PurchaseClickListener(PurchaseButton owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(View btn) {
		owner.provider.doPurchase(activity, owner.plan, owner.listener, owner.extraData, owner.extraInfo);
	}
}
