/*
 * Click handler that asks the flow engine to handle back navigation for the activity owning the
 * clicked view. That view's context must be an Activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Activity;
import android.view.View;

import flow.engine.ads.FlowEngine;

class ShareClickListener implements View.OnClickListener {
	final SpUnitPreviewMaterialUiActivity activity;

	ShareClickListener(SpUnitPreviewMaterialUiActivity activity){
		this.activity=activity;
	}



	@Override
	public void onClick(View view) {
		FlowEngine.getInstance().handleBackNavigation((Activity) view.getContext());
	}
}
