/*
 * Each run adds calcStep's step to coverageProgress. While the value has not passed coverageLevel,
 * it sets the circle drawable's level and the percent text, then reposts itself on quizHandler 40
 * ms later.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Steps coverageProgress toward coverageLevel to animate the coverage circle.
 */
class CoverageCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	CoverageCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.coverageProgress += activity.calcStep(activity.coverageLevel,
				activity.coverageProgress);
		if (activity.coverageProgress <= activity.coverageLevel) {
			activity.coverageCircle.getDrawable().setLevel(activity.coverageProgress);
			activity.coverageText.setText(activity.coverageProgress + "%");
			activity.quizHandler.postDelayed(activity.coverageRunnable, 40);
		} else {
			activity.coverageCircle.getDrawable().setLevel(
					activity.coverageLevel);
			activity.coverageText.setText(activity.coverageLevel + "%");
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.COVERAGE, activity.active);
		}
	}
}
