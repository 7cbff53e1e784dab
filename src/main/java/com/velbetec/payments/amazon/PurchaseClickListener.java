/*
 * Turns a button click into AmazonBillingServiceProvider.doPurchase. It passes the plan, listener
 * and session stored in PurchaseButtonFactory, and the factory's extraData as the userId argument.
 */
package com.velbetec.payments.amazon;

import android.app.Activity;
import android.view.View;

class PurchaseClickListener implements View.OnClickListener {
   final PurchaseButtonFactory owner;
   final Activity activity;

   PurchaseClickListener(PurchaseButtonFactory owner, Activity activity) {
      this.owner = owner;
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      owner.owner.doPurchase(activity, owner.plan, owner.listener, owner.sessionId, owner.extraData);
   }
}
