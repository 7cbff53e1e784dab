/*
 * Delayed second step of HideTextThenLaunchRunnable. It reaches the preview activity through its
 * parent, starts a FlowEngine stage for result with request code 1 and the listen title extra,
 * then finishes the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

import flow.engine.ads.FlowEngine;

class ListenUnitLauncher implements Runnable {

    final HideTextThenLaunchRunnable parent;

    ListenUnitLauncher(final HideTextThenLaunchRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        final FlowEngine.StageInfo stageInfo = FlowEngine.getInstance().createStageInfo();
        stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", this.parent.activity.getString(StringResources.icon_listen));
        stageInfo.startForResult(this.parent.activity, 1);
        this.parent.activity.finish();
    }

}
