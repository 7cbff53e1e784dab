/*
 * Flow listener for the dashboard that logs analytics when a flow moves to a stage. The shop-stage
 * flow logs a main-shop purchase click, and the user-profile flow logs a profile click with the
 * current username.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.TrainerApplication;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import flow.engine.ads.FlowListener;

class DashboardNavigationListener extends FlowListener {
	final SpDashboardFlatUiActivity activity;

	DashboardNavigationListener(SpDashboardFlatUiActivity activity){
		this.activity=activity;
	}

	@Override
	public void onStageChanged(String flowName, String newStageName) {
		// A null stage name logs nothing, and flowName must be non-null past this check.
		if (newStageName != null) {
			if (flowName.equals(activity.shopStageKey)) {
				TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionClickMainShop, EventLabel.DashboardScreen.toString(), null);
			} else if (flowName.equals(activity.userProfileKey)) {
				TrainerApplication.getAnalyticsTracker().logUserProfile(Event.NavigationClickMyProfile, TrainerApplication.getSpeechEngine().getUsername(), null);
			}
		}
	}

	/**
	 * Flow starts are ignored.
	 */
	@Override
	public void onFlowStarted(String flowName, String stageName, String detail) {}
}
