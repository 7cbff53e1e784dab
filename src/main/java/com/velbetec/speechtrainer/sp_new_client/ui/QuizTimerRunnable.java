/*
 * Per-second countdown for a quiz question. Each run decrements the activity's timerLevel. Below
 * zero it resets the level and calls onTimeOut without reposting, which stops the countdown.
 * Otherwise it updates the timer drawable and reposts itself one second later.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.logging.Logger;

class QuizTimerRunnable implements Runnable {
    final SpQuizUiActivity activity;

    QuizTimerRunnable(final SpQuizUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.timerLevel--;
        if (activity.timerLevel < 0) {
            activity.timerLevel = SpQuizUiActivity.timerStartLevel;
            activity.onTimeOut();
        } else {
            Logger.info("SP_ST Quiz", "seconds left for question: " + activity.timerLevel);
            if (activity != null) {

                // the timer drawable's level grows from 1 as the seconds run out
                double timePassed = SpQuizUiActivity.timerStartLevel - activity.timerLevel;
                double timeOutOf = SpQuizUiActivity.timerStartLevel;
                double fractionPassed = timePassed / timeOutOf;
                // For example, if timerStartLevel were 10 and timerLevel 7, then 3/10 = 0.3, and
                // 24 × 0.3 = 7.2 truncates to 7, giving level 8. At timerLevel 0 the level reaches
                // 25.
                int level = (int) (24 *fractionPassed) + 1;
                activity.quizTimer.getDrawable().setLevel(level);
            }
            activity.handler.postDelayed(this, 1000);
        }
    }
}
