/*
 * Builds the Amazon purchase button inside a BlockingUiTask, whose computeOnUiThread receives the
 * activity. AmazonBillingServiceProvider.createPurchaseButton gets the Button back from
 * runAndWait. Every constructor argument is kept so that PurchaseClickListener can replay them
 * into doPurchase later.
 */
package com.velbetec.payments.amazon;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.BlockingUiTask;
import app.ui.DialogUtils;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

class PurchaseButtonFactory extends BlockingUiTask {
   final AmazonBillingServiceProvider owner;
   final Context context;
   final ViewGroup.LayoutParams params;
   final PurchasePlan2 plan;
   final PurchaseListener listener;
   final String sessionId;
   final String extraData;

   PurchaseButtonFactory(AmazonBillingServiceProvider owner, Context context, ViewGroup.LayoutParams params, PurchasePlan2 plan, PurchaseListener listener, String sessionId, String extraData) {
      super();
      this.owner = owner;
      this.context = context;
      this.params = params;
      this.plan = plan;
      this.listener = listener;
      this.sessionId = sessionId;
      this.extraData = extraData;
   }

   @Override
   protected Object computeOnUiThread(Activity activity) {
      // Creates the provider's spinner now, so it exists before the first click; doPurchase
      // replaces it with a new one on each click.
      owner.mSpinner=DialogUtils.createProgressDialog(0
              , activity
              , "",
              activity.getText(StringIds.purchase_spinner_text));

      // Built on the stored application context, while the spinner and the click listener use the
      // activity.
      Button btn = new Button(context);
      btn.setLayoutParams(params);
      btn.setOnClickListener(new PurchaseClickListener(this, activity));
      return btn;
   }
}
