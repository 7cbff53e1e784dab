/*
 * Runnable that calls the quiz activity's showQuestion each time it is run.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class QuizRefreshTask implements Runnable {
  final SpQuizUiActivity activity;

  QuizRefreshTask(SpQuizUiActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.showQuestion();
  }
}
