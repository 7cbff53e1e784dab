/*
 * Handles taps on shop products. An enabled row either opens a buy confirmation dialog or starts
 * the purchase directly and logs the purchase event. The choice depends on the storage's
 * confirmation setting. On the confirm path the plan goes to ShopPurchaseConfirmListener, which
 * runs the same purchase and logging once confirmed.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.billing.BrandingBillingProvider;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;
import app.tracking.event.Event;
import billing.plans.PurchasePlan2;

class ShopItemClickListener2 implements AdapterView.OnItemClickListener {
    final SpShopUiActivity activity;

    ShopItemClickListener2(SpShopUiActivity activity1) {
        this.activity = activity1;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	ListAdapter adapter = activity.productsList.getAdapter();
        // The cast runs before the enabled check, so even a disabled row must return a
        // PurchasePlan2 from the adapter.
        PurchasePlan2 item = (PurchasePlan2) adapter.getItem(position);
        boolean isConfirmAlert = TrainerApplication.getStorage().isBuyConfirmationAlertShown(activity.getApplicationContext());
        if (adapter.isEnabled(position)) {
            // When the setting returns true, nothing is bought here; the return skips the direct
            // purchase below.
            if (isConfirmAlert) {
            	String title = activity.getString(StringResources.buy_confirmation_title);
                String localizedText = activity.getString(StringResources.buy_confirmation_text, item.title);
                DialogUtils.showDialog(activity, title, localizedText, -2, new ShopPurchaseConfirmListener(this, item));
                return;
            }
            BrandingBillingProvider billing = TrainerApplication.getStorage();
			billing.startPurchase(item, activity, activity.createPurchaseAction(item));
            // This event is logged on the direct path only; the confirm path logs its own.
            TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionSelectContent, item.title, item.price.longValue());
        }
    }
}
