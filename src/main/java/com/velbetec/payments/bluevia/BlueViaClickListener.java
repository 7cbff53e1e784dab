/*
 * Forwards a click to owner.utils.doPurchase. It passes the activity given at construction
 * together with the purchase, callback, text and description fields of the BuyButtonProvider that
 * created this listener.
 */
package com.velbetec.payments.bluevia;

import android.app.Activity;
import android.view.View;

class BlueViaClickListener implements View.OnClickListener {
   final BuyButtonProvider owner;
   final Activity activity;

   BlueViaClickListener(final BuyButtonProvider owner, final Activity activity) {
      this.owner = owner;
      this.activity = activity;
   }

   @Override
   public void onClick(final View v) {
      owner.utils.doPurchase(activity, owner.purchase, owner.callback, owner.text, owner.description);
   }
}
