/*
 * Starts a plan purchase on click. It first reports select-content, add and checkout analytics
 * events under the plan title, then asks storage to start the purchase with the listener the
 * adapter creates.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.view.View;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.util.NetworkHelper;

import app.tracking.event.Event;
import billing.plans.PurchasePlan2;
import app.logging.Logger;

class PurchaseClickListener implements View.OnClickListener {
    final PlanListAdapter adapter;
    final String contentId;
    final PurchasePlan2 plan;

    PurchaseClickListener(PlanListAdapter adapter, String contentId, PurchasePlan2 plan) {
        this.adapter = adapter;
        this.contentId = contentId;
        this.plan = plan;
    }

    @Override
    synchronized public void onClick(View v) {
        // Any exception from the analytics calls is logged with its stack trace, and the purchase
        // below still starts.
        try {
            TrainerApplication.getAnalyticsTracker().logShop(Event.SelectContent, contentId, PlanListAdapter.DEFAULT_ID);
            TrainerApplication.getAnalyticsTracker().trackPurchaseItem(contentId, "add");
            TrainerApplication.getAnalyticsTracker().trackPurchaseItem(contentId, "checkout");
        } catch (Exception e) {
            String str = NetworkHelper.stackTraceToString(e);
            Logger.error(PlanListAdapter.TAG, "Exception on report with stack trace %", str);
        }
        TrainerApplication.getStorage().startPurchase(plan, adapter.activity, adapter.createPurchaseTask(plan));
    }
}
