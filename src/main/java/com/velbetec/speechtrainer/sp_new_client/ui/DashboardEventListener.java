/*
 * Flow listener that logs a small-profile-icon click when a flow starts at the "user_profile"
 * stage with a non-null result. The event carries the speech engine's current username and a value
 * of 1. Stage changes are ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;
import com.velbetec.speechtrainer.TrainerApplication;
import flow.engine.ads.FlowListener;

class DashboardEventListener extends FlowListener
{
    final SpDashboardUiActivity dashboardActivity;

    DashboardEventListener(SpDashboardUiActivity activity) {
        super();
        this.dashboardActivity = activity;
    }

    @Override
    public void onStageChanged(String stageKey, String result) {
    }

    @Override
    public void onFlowStarted(String flowName, String stageKey, String result) {
        // The null check on result comes first, so a flow with a null result never logs. The stage
        // is matched against a fixed string, not a key read from the activity.
        if(result != null && stageKey.equals("user_profile")) {
            String username = TrainerApplication.getSpeechEngine().getUsername();
            TrainerApplication.getAnalyticsTracker().logUserProfile(Event.ClickMyProfileSmallIcon, username, 1L);
        }

    }
}
