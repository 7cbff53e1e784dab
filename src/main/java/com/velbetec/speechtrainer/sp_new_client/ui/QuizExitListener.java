/*
 * Flow listener for the quiz screen. It logs a QuizExit analytics event with the activity's quizId
 * when a non-null stage is reached in the "unitMenu" flow. Other flows and flow starts are
 * ignored, and flowId must be non-null whenever stageId is.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;

import flow.engine.ads.FlowListener;

class QuizExitListener extends FlowListener {

    final SpQuizUiActivity activity;

    QuizExitListener(final SpQuizUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStageChanged(final String flowId, final String stageId) {
        if (stageId != null) {
            if (flowId.equals("unitMenu")) {
                TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizExit, this.activity.quizId, null);
            }
        }
    }

    @Override
    public void onFlowStarted(final String flowId, final String stageId, final String previousFlowId) {
    }

}
