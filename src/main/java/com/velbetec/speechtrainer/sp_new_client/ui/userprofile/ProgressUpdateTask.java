package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * One animation step for the speaking grade. Each run advances quizLevel and reposts itself every
 * 40 ms until the target is passed.
 */
class ProgressUpdateTask implements Runnable {

  final SpUserProfileUiActivity activity;

  ProgressUpdateTask(SpUserProfileUiActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The increment comes from computeLevel. If it could be 0 or negative, the loop would never
    // end.
    activity.quizLevel += activity.computeLevel(activity.speakingLevel, activity.quizLevel);
    if (activity.quizLevel <= activity.speakingLevel) {
      activity.speakingAverageGrade.getDrawable().setLevel(activity.quizLevel);
      activity.speakingAverageGradeText.setText(activity.quizLevel + "%");
      activity.speakingHandler.postDelayed(activity.speakingRunnable, 40);
    } else {
      // On overshoot, the final frame is clamped to speakingLevel, so the displayed percentage
      // never exceeds the target.
      activity.speakingAverageGrade.getDrawable().setLevel(activity.speakingLevel);
      activity.speakingAverageGradeText.setText(activity.speakingLevel+"%");
      activity.stopSection(SpUserProfileUiActivity.ProfileSection.SPEAKING, activity.active);
    }
  }

}
