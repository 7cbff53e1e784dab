/*
 * Flow listener for the quiz review screen. On each stage change it loads the shop for the unit
 * and reads that unit's counter. It then logs QuizRestart when the flow is "quiz", or
 * QuizContinueAfterQuiz when it is "levelComplete", with the counter attached.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.tracking.event.Event;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;

import flow.engine.ads.FlowListener;

class QuizReviewListener extends FlowListener {

    final SpQuizReviewUiActivity activity;

    QuizReviewListener(final SpQuizReviewUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStageChanged(final String flowId, final String stageId) {
        // These two calls run even when stageId is null, before the check below.
        SpTrainerApplication.loadShop(this.activity.unitIdText);
        // The counter is widened to long and boxed because logQuiz takes a Long; for example, a
        // counter of 3 is logged as 3L.
        final Long counterValue = (long) SpTrainerApplication.getCounter(this.activity.unitIdText);
        if (stageId != null) {
            if (flowId.equals("quiz")) {
                TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizRestart, this.activity.unitIdText, counterValue);
            } else if (flowId.equals("levelComplete")) {
                TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizContinueAfterQuiz, this.activity.unitIdText, counterValue);
            }
        }
    }

    @Override
    public void onFlowStarted(final String flowId, final String stageId, final String previousFlowId) {
    }

}
