package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Counts sentencesCount up to sentencesTotal on screen, one step every 40 ms.
 */
class SentencesCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	SentencesCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sentencesCount += activity.calcStep(
				activity.sentencesTotal, activity.sentencesCount);
		// Once the count passes the total, the total itself is shown so the display never exceeds
		// it.
		if (activity.sentencesCount <= activity.sentencesTotal) {
			activity.sentencesSpokenText.setText(activity.sentencesCount.toString());
			activity.sentencesHandler.postDelayed(activity.sentencesRunnable, 40);
		} else {
			activity.sentencesSpokenText.setText(activity.sentencesTotal.toString());
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.SENTENCES_SPOKEN, activity.animateSections);
		}
	}
}
