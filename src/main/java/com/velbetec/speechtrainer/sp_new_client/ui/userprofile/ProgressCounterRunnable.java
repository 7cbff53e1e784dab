package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Steps starsProgress toward coverageProgress every 40 ms to animate the quiz gauge.
 */
class ProgressCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	ProgressCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.starsProgress += activity.calcStep(activity.coverageProgress,
				activity.starsProgress);
		// An overshoot past the target ends the loop, and the exact target value is drawn instead.
		if (activity.starsProgress <= activity.coverageProgress) {
			activity.quizAverageGrade.getDrawable().setLevel(activity.starsProgress);
			activity.quizAverageGradeText.setText(activity.starsProgress + "%");
			activity.quizHandler.postDelayed(activity.quizRunnable, 40);
		} else {
			activity.quizAverageGrade.getDrawable().setLevel(
					activity.coverageProgress);
			activity.quizAverageGradeText
					.setText(activity.coverageProgress + "%");
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.QUIZ, activity.animateSections);
		}
	}
}
