/*
 * Tap handler that starts a FlowEngine stage for result with request code 1, passing the listen
 * icon string as the KEY_TITLE extra, and then finishes the preview activity. It runs the same
 * steps as ListenUnitLauncher, but immediately instead of after a one-second delay.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

import flow.engine.ads.FlowEngine;

class ListenLaunchClickListener implements View.OnClickListener {

    final SpUnitPreviewMaterialUiActivity activity;

    ListenLaunchClickListener(final SpUnitPreviewMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final FlowEngine.StageInfo stageInfo = FlowEngine.getInstance().createStageInfo();
        stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", this.activity.getString(StringResources.icon_listen));
        stageInfo.startForResult(this.activity, 1);
        this.activity.finish();
    }

}
