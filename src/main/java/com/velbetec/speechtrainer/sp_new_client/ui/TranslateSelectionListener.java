/*
 * Flow listener that logs an analytics event when a flow reaches the stage with id translate,
 * sending the unit name and dialog position. Flow starts are ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;
import flow.engine.ads.FlowListener;

import com.velbetec.speechtrainer.TrainerApplication;

class TranslateSelectionListener extends FlowListener {

    TranslateSelectionListener(SpDialogScriptUiActivity activity) {
        this.activity = activity;
    }

    final SpDialogScriptUiActivity activity;

    @Override
    public void onFlowStarted(String flowId, String stageName, String action) {
    }

    @Override
    public void onStageChanged(String flowId, String stageId) {
        if (stageId != null && stageId.equals("translate")) {
            TrainerApplication.getAnalyticsTracker().logLearn(Event.MiscClickToSelectTranslation, activity.unitName, (long) activity.dialogPosition);
        }
    }
}
