/*
 * Plays the quiz tick sound through the quiz activity's playSound, passing true as the second
 * argument.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.sp_new_client.R;

class QuizTickRunnable implements Runnable {

    final SpQuizUiActivity activity;

    QuizTickRunnable(final SpQuizUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.playSound(R.raw.quiz_tik, true);
    }

}
