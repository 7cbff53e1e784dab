/*
 * Flow listener for the level-complete share screen. It logs a QuizGoToNext level event with label
 * 1 when the flow moves from the catalog stage to any non-null stage; flow start is ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;

import flow.engine.ads.FlowListener;

class ShareLevelCompleteNavigationListener extends FlowListener {
    final SpShareLevelCompleteUiActivity activity;

    ShareLevelCompleteNavigationListener(SpShareLevelCompleteUiActivity that) {
        super();
        this.activity = that;
    }

    @Override
    public void onFlowStarted(String id, String title, String params) {
    }

    @Override
    public void onStageChanged(String from, String to) {
        // equals is called on from, so from must be non-null whenever to is non-null.
        if (to != null && from.equals("catalog")) {
            TrainerApplication.getAnalyticsTracker().logLevel(Event.QuizGoToNext, "1", null);
        }
    }
}
