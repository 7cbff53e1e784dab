/*
 * Each run adds calcStep's step to the boxed sentencesProgress and shows it as plain text,
 * reposting itself on sentencesHandler until the value passes sentenceCount.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

/**
 * Counts sentencesProgress up to sentenceCount (the sentences spoken) on screen, one step every 40 ms.
 */
class SentencesCounterRunnable implements Runnable {

	final SpUserProfileUiActivity activity;

	SentencesCounterRunnable(SpUserProfileUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sentencesProgress += activity.calcStep(
				activity.sentenceCount, activity.sentencesProgress);
		if (activity.sentencesProgress <= activity.sentenceCount) {
			activity.sentencesSpokenText.setText(activity.sentencesProgress.toString());
			activity.sentencesHandler.postDelayed(activity.sentencesRunnable, 40);
		} else {
			activity.sentencesSpokenText.setText(activity.sentenceCount.toString());
			activity.stopSection(SpUserProfileUiActivity.ProfileSection.SENTENCES_SPOKEN, activity.active);
		}
	}
}
