/*
 * Confirmation-dialog callback for a shop purchase. When the dialog reports button 1, it starts
 * the purchase of the held plan through the billing storage with the shop activity's purchase
 * action. It then logs the same analytics event as a direct purchase.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.billing.BrandingBillingProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils.DialogClickCallback;
import app.analytics.AnalyticsApi;
import app.tracking.event.Event;
import billing.plans.PurchasePlan2;

class ShopPurchaseConfirmListener implements DialogClickCallback {
    final ShopItemClickListener2 shopListener;
    final PurchasePlan2 item;
    
    ShopPurchaseConfirmListener(ShopItemClickListener2 listener, PurchasePlan2 plan) {
        this.shopListener = listener;
        this.item = plan;
    }

    @Override
    public void onClick(int which) {
        // Any other button value does nothing, so no purchase is started.
        if (which == 1) {
        	BrandingBillingProvider billing = TrainerApplication.getStorage();
        	PurchasePlan2 purchasedItem = item;
			billing.startPurchase(purchasedItem, shopListener.activity, shopListener.activity.createPurchaseAction(purchasedItem));
			final AnalyticsApi analyticsTracker = TrainerApplication.getAnalyticsTracker();
			PurchasePlan2 loggedItem = item;
			analyticsTracker.logPurchase(Event.PurchaseActionSelectContent, loggedItem.title, loggedItem.price.longValue());
    	}
    }
}
