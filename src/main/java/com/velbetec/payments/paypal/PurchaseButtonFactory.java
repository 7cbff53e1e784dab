/*
 * Builds the PayPal purchase button for PayPalUtils.createPurchaseButton, which calls runAndWait
 * and casts the returned object to the SDK button type. computeOnUiThread gets the button layout
 * from the PayPal service using the application context. It applies the caller's layout parameters
 * and attaches a click listener bound to the host activity. The factory keeps the plan, listener,
 * session and custom id so a later click can start the purchase with them.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.BlockingUiTask;
import billing.plans.PurchasePlan2;

import com.paypal.android.MEP.e_2;
import com.velbetec.payments.PurchaseListener;

class PurchaseButtonFactory extends BlockingUiTask {
    final PayPalUtils utils;
    final e_2 paypalService;
    final Context appContext;
    final ViewGroup.LayoutParams layoutParams;
    final PurchasePlan2 request;
    final PurchaseListener buyListener;
    final String sessionId;
    final String customId;

    PurchaseButtonFactory(PayPalUtils utils, e_2 paypalService, Context appContext,
                          ViewGroup.LayoutParams layoutParams, PurchasePlan2 request, PurchaseListener buyListener,
                          String sessionId, String customId) {
        this.utils = utils;
        this.paypalService = paypalService;
        this.appContext = appContext;
        this.layoutParams = layoutParams;
        this.request = request;
        this.buyListener = buyListener;
        this.sessionId = sessionId;
        this.customId = customId;
    }

    @Override
    protected Object computeOnUiThread(Activity host) {
        // Setup the PayPal button
        LinearLayout buyLL = paypalService.a(appContext,
                1, 0);
        buyLL.setLayoutParams(layoutParams);

        // The host activity, not the application context, goes to the click listener, because
        // doPurchase needs an Activity to start the checkout.
        final Activity hostActivity = host;
        // Set an action on the PayPal button click
        buyLL.setOnClickListener(new PurchaseClickListener(this, hostActivity));
        // createPurchaseButton casts this value to a_2, so a layout of any other type would throw
        // ClassCastException there.
        return buyLL;
    }
}
