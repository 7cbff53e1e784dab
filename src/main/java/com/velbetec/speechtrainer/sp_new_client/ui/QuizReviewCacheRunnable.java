package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Starts the progress report upload using the application context, which outlives the activity.
 */
class QuizReviewCacheRunnable implements Runnable {

    final SpQuizReviewUiActivity activity;

    QuizReviewCacheRunnable(final SpQuizReviewUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TrainerApplication.getStatsTracker().reportProgress(this.activity.getApplicationContext());
    }

}
