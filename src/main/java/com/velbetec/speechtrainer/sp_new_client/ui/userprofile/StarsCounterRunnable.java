/*
 * Each run adds calcStep's step to starsProgress and shows it as text, reposting itself on
 * starsHandler every 40 ms while it stays at or below starsCount.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Counts starsProgress up to starsCount to animate the stars earned figure.
 */
class StarsCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;
	
	StarsCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.starsProgress += activity.calcStep(
				activity.starsCount, activity.starsProgress);
		if (activity.starsProgress <= activity.starsCount) {
			activity.starsEarnedText.setText(activity.starsProgress.toString());
			activity.starsHandler.postDelayed(activity.starsRunnable, 40);
		} else {
			activity.starsEarnedText.setText(activity.starsCount.toString());
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.STARS_EARNED, activity.active);
		}
	}
}
