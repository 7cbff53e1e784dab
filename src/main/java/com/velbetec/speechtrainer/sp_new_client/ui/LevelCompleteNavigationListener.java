/*
 * Flow listener on the level-complete screen that logs a quiz go-to-next event with the level id
 * when the shareLevelComplete flow changes to a non-null stage.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.TrainerApplication;

import app.tracking.event.Event;
import flow.engine.ads.FlowListener;

class LevelCompleteNavigationListener extends FlowListener {
	final SpLevelCompleteUiActivity activity;

	LevelCompleteNavigationListener(SpLevelCompleteUiActivity activity){
		this.activity=activity;
	}

	@Override
	public void onStageChanged(String flowName, String newStageName) {
		if (newStageName != null) {
			if (flowName.equals("shareLevelComplete")) {
				TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizGoToNext, activity.levelId, null);
			}
		}
	}

	/**
	 * Flow starts log nothing.
	 */
	@Override
	public void onFlowStarted(String flowName, String stageName, String detail) {}
}
