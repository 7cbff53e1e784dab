/*
 * Each run adds calcStep's step to quizProgress. While the value has not passed quizLevel, it sets
 * the gauge drawable's level and the percent text, then reposts itself on quizHandler. The loop
 * stops only once progress exceeds the target.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Steps quizProgress toward quizLevel every 40 ms to animate the quiz gauge.
 */
class ProgressCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	ProgressCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.quizProgress += activity.calcStep(activity.quizLevel,
				activity.quizProgress);
		if (activity.quizProgress <= activity.quizLevel) {
			activity.quizAverageGrade.getDrawable().setLevel(activity.quizProgress);
			activity.quizAverageGradeText.setText(activity.quizProgress + "%");
			activity.quizHandler.postDelayed(activity.quizRunnable, 40);
		} else {
			activity.quizAverageGrade.getDrawable().setLevel(
					activity.quizLevel);
			activity.quizAverageGradeText
					.setText(activity.quizLevel + "%");
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.QUIZ, activity.active);
		}
	}
}
