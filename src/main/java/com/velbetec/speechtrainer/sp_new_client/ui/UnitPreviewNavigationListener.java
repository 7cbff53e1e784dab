/*
 * Flow listener for the unit preview. It logs NavigationClickNextFromListen, labeled with the
 * activity's unitTitle, whenever the flow moves to the stage named next from any stage; flow start
 * is ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;

import flow.engine.ads.FlowListener;

class UnitPreviewNavigationListener extends FlowListener {
    final SpUnitPreviewUiActivity activity;

    UnitPreviewNavigationListener(SpUnitPreviewUiActivity that) {
        super();
        this.activity = that;
    }

    @Override
    public void onFlowStarted(String id, String title, String params) {
    }

    @Override
    public void onStageChanged(String from, String to) {
        if (to != null && to.equals("next")) {
            TrainerApplication.getAnalyticsTracker().logLearn(Event.NavigationClickNextFromListen, this.activity.unitTitle, null);
        }
    }
}
