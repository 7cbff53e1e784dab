package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Counts sentencesProgress up to unitCount (the sentences spoken) on screen, one step every 40 ms.
 */
class SentencesCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	SentencesCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sentencesProgress += activity.calcStep(
				activity.unitCount, activity.sentencesProgress);
		// Once the count passes the total, the total itself is shown so the display never exceeds
		// it.
		if (activity.sentencesProgress <= activity.unitCount) {
			activity.sentencesSpokenText.setText(activity.sentencesProgress.toString());
			activity.sentencesHandler.postDelayed(activity.sentencesRunnable, 40);
		} else {
			activity.sentencesSpokenText.setText(activity.unitCount.toString());
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.SENTENCES_SPOKEN, activity.active);
		}
	}
}
