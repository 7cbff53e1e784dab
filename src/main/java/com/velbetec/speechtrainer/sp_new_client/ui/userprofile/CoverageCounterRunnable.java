package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Steps quizProgress toward speakingProgress to animate the coverage circle.
 */
class CoverageCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	CoverageCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.quizProgress += activity.calcStep(activity.speakingProgress,
				activity.quizProgress);
		if (activity.quizProgress <= activity.speakingProgress) {
			activity.coverageCircle.getDrawable().setLevel(activity.quizProgress);
			activity.coverageText.setText(activity.quizProgress + "%");
			// Reposts on quizHandler, the same handler the quiz gauge uses.
			activity.quizHandler.postDelayed(activity.coverageRunnable, 40);
		} else {
			activity.coverageCircle.getDrawable().setLevel(
					activity.speakingProgress);
			activity.coverageText.setText(activity.speakingProgress + "%");
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.COVERAGE, activity.animateSections);
		}
	}
}
