/*
 * Starts a Turkcell purchase on tap by calling provider.doPurchase with the activity captured at
 * button creation and the builder's plan, listener and session id, with the label as origin.
 */
package com.velbetec.payments.turkcell;

import android.app.Activity;
import android.view.View;

class PurchaseClickListener implements View.OnClickListener
{
    final PurchaseButtonBuilder buttonHost;
    final Activity activity;

    PurchaseClickListener(PurchaseButtonBuilder buttonHost, Activity activity)
    {
        this.buttonHost = buttonHost;
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        buttonHost.provider.doPurchase(activity, buttonHost.plan,
            buttonHost.listener,
            buttonHost.sessionId,
            buttonHost.label);
    }
}
