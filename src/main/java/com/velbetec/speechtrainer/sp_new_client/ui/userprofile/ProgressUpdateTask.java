package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * One animation step for the speaking grade. Each run advances speakingGradeProgress and reposts
 * itself every 40 ms until the target is passed.
 */
class ProgressUpdateTask implements Runnable {

  final SpUserProfileUiActivity activity;

  ProgressUpdateTask(SpUserProfileUiActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The increment comes from calcStep. If it could be 0 or negative, the loop would never
    // end.
    activity.speakingGradeProgress += activity.calcStep(activity.speakingLevel, activity.speakingGradeProgress);
    if (activity.speakingGradeProgress <= activity.speakingLevel) {
      activity.speakingAverageGrade.getDrawable().setLevel(activity.speakingGradeProgress);
      activity.speakingAverageGradeText.setText(activity.speakingGradeProgress + "%");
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
