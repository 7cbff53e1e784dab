package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Steps coverageProgress toward speakingProgress to animate the coverage circle.
 */
class CoverageCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	CoverageCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.coverageProgress += activity.calcStep(activity.speakingProgress,
				activity.coverageProgress);
		if (activity.coverageProgress <= activity.speakingProgress) {
			activity.coverageCircle.getDrawable().setLevel(activity.coverageProgress);
			activity.coverageText.setText(activity.coverageProgress + "%");
			// Reposts on quizHandler, the same handler the quiz gauge uses.
			activity.quizHandler.postDelayed(activity.coverageRunnable, 40);
		} else {
			activity.coverageCircle.getDrawable().setLevel(
					activity.speakingProgress);
			activity.coverageText.setText(activity.speakingProgress + "%");
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.COVERAGE, activity.active);
		}
	}
}
