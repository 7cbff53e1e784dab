/*
 * Builds the Turkcell purchase button through BlockingUiTask.
 * TurkcellBillingServiceProvider.createPurchaseButton creates this task with the purchase details
 * and calls runAndWait, and the Button made in computeOnUiThread comes back as its View.
 * PurchaseClickListener reads the stored plan, listener, session id and label when the button is
 * tapped.
 */
package com.velbetec.payments.turkcell;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.BlockingUiTask;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;

class PurchaseButtonBuilder extends BlockingUiTask
{
    final TurkcellBillingServiceProvider provider;
    final Context context;
    final ViewGroup.LayoutParams layoutParams;
    final PurchasePlan2 plan;
    final PurchaseListener listener;
    final String sessionId;
    final String label;

    PurchaseButtonBuilder(TurkcellBillingServiceProvider self, Context context, ViewGroup.LayoutParams layoutParams,
                          PurchasePlan2 plan,
                          PurchaseListener listener,
                          String sessionId,
                          String label)
    {
        this.provider = self;
        this.context = context;
        this.layoutParams = layoutParams;
        this.plan = plan;
        this.listener = listener;
        this.sessionId = sessionId;
        this.label = label;
    }

    @Override
    protected Object computeOnUiThread(final Activity activity)
    {
        // The view uses the stored context, while the activity passed here goes to the click
        // listener for doPurchase.
        Button button = new Button(context);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new PurchaseClickListener(this, activity));
        return button;
    }

}
