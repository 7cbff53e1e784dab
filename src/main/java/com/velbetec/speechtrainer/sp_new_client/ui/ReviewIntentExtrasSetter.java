/*
 * Stage listener that prepares the next screen's intent. For the retry and dialog_improve stages
 * it passes on the activity's branch index; otherwise it drops a DOUBLE_DIALOG flag that is true.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;

import flow.engine.ads.FlowEngine.StageListener;

class ReviewIntentExtrasSetter implements StageListener {
	final SpDialogReviewUiActivity activity;

	ReviewIntentExtrasSetter(SpDialogReviewUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStageStart(String flow, String previousStage, String stageId, Intent currentIntent, Intent nextIntent) {
		if ("retry".equals(stageId) || "dialog_improve".equals(stageId)) {
			nextIntent.putExtra(this.activity.branchExtraKey, this.activity.branchIndex);
		} else if (nextIntent.getBooleanExtra("DOUBLE_DIALOG", false)) {
			nextIntent.removeExtra("DOUBLE_DIALOG");
		}
	}
}
