/*
 * Flow listener for the unit preview. It logs a NavigationClickNextFromListen learning event with
 * the unit title whenever the new stage id is "next", whatever the flow id, and it ignores flow
 * starts. Unlike the quiz listeners, it tests the stage id rather than the flow id.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;

import flow.engine.ads.FlowListener;

class UnitPreviewNextListener extends FlowListener {

    final SpUnitPreviewMaterialUiActivity activity;

    UnitPreviewNextListener(final SpUnitPreviewMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStageChanged(final String flowId, final String stageId) {
        if (stageId != null) {
            if (stageId.equals("next")) {
                TrainerApplication.getAnalyticsTracker().logLearn(Event.NavigationClickNextFromListen, this.activity.unitTitle, null);
            }
        }
    }

    @Override
    public void onFlowStarted(final String flowId, final String stageId, final String previousFlowId) {
    }

}
