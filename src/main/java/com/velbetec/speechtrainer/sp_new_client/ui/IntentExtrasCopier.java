/*
 * Stage listener that carries the branch and unit id extras from the previous stage's intent into
 * the new stage's intent.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;

import flow.engine.ads.FlowEngine;

class IntentExtrasCopier implements FlowEngine.StageListener {
	final SpDoubleAnswerIntroUiActivity activity;
	IntentExtrasCopier(SpDoubleAnswerIntroUiActivity activity){
		this.activity=activity;
	}
	@Override
	public void onStageStart(String flowName, String stageId, String stageName, Intent previousStageIntent, Intent newStageIntent) {
		// Missing extras default to -1 and are still written, so the next stage always receives
		// both keys.
		int branch = previousStageIntent.getIntExtra(activity.branchExtraKey, -1);
		long unitId = previousStageIntent.getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1L);

		newStageIntent.putExtra(activity.branchExtraKey, branch);
		newStageIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unitId);
	}
		
}
