/*
 * Flow listener for the quiz intro. It logs a QuizStart analytics event with the activity's
 * levelNumberText when a non-null stage is reached in the "quiz" flow. Other flows and flow starts
 * are ignored, and flowId must be non-null whenever stageId is.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;

import flow.engine.ads.FlowListener;

class QuizIntroListener extends FlowListener {

    final SpQuizIntroUiActivity activity;

    QuizIntroListener(final SpQuizIntroUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStageChanged(final String flowId, final String stageId) {
        if (stageId != null) {
            if (flowId.equals("quiz")) {
                TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizStart, this.activity.levelNumberText, null);
            }
        }
    }

    @Override
    public void onFlowStarted(final String flowId, final String stageId, final String previousFlowId) {
    }

}
