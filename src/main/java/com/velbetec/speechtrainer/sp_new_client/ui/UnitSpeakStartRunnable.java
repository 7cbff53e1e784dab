/*
 * Launches the speaking stage for result with request code 1, passing the activity's branch index
 * under the config's extras key, plus the speak title. The billing storage decides how it
 * launches: launchStageForResult when purchase is enabled, startForResult otherwise.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.billing.BrandingBillingProvider;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;
import flow.engine.ads.FlowEngine;
import flow.engine.ads.FlowEngine.StageInfo;

class UnitSpeakStartRunnable implements Runnable {
	final SpUnitDialogUiActivity activity;
	final UnitFlowConfig config;

	UnitSpeakStartRunnable(SpUnitDialogUiActivity activity, UnitFlowConfig config) {
		this.activity = activity;
		this.config = config;
	}

	public void run() {
		StageInfo stageInfo = FlowEngine.getInstance().createStageInfo();
		stageInfo.putIntExtra(this.config.branch_extrasKey(), this.activity.branchIndex);
		stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", this.activity.getString(StringResources.icon_speak));
		BrandingBillingProvider billing = TrainerApplication.getStorage();
		if(billing.isPurchaseEnabled(activity)){
			stageInfo.launchStageForResult(this.activity, 1);
		} else {
			stageInfo.startForResult(this.activity, 1);
		}
	}
}
