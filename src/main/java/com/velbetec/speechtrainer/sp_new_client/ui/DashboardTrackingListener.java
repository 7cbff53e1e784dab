/*
 * Flow listener that sends at most one analytics event for each stage change that has a non-null
 * result. A stage matching the dashboard's shopStageKey logs a main-shop purchase click with the
 * dashboard screen label. A stage matching userProfileKey logs a profile navigation click with the
 * current username. Flow starts are ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import com.velbetec.speechtrainer.TrainerApplication;
import flow.engine.ads.FlowListener;

class DashboardTrackingListener extends FlowListener
{
    final SpDashboardUiActivity dashboardActivity;

    DashboardTrackingListener(SpDashboardUiActivity activity) {
        super();
        this.dashboardActivity = activity;
    }

    @Override
    public void onStageChanged(String stageKey, String result) {
        if(result != null) {
            // shopStageKey is compared first, so if both activity keys held the same value only
            // the purchase event would be logged.
            if(stageKey.equals(this.dashboardActivity.shopStageKey)) {
                TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionClickMainShop, EventLabel.DashboardScreen.toString(), null);
            }
            else if(stageKey.equals(this.dashboardActivity.userProfileKey)) {
                TrainerApplication.getAnalyticsTracker().logUserProfile(Event.NavigationClickMyProfile, TrainerApplication.getSpeechEngine().getUsername(), null);
            }
        }
    }

    @Override
    public void onFlowStarted(String flowName, String stageKey, String result) {
    }
}
