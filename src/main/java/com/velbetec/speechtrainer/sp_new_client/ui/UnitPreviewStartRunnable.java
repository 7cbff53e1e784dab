/*
 * Delayed step posted by UnitPreviewHideTextRunnable. It creates the next flow stage with the
 * listen icon string as its title and starts it for result with code 1. It then finishes the
 * preview activity through the owner's activity reference.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import flow.engine.ads.FlowEngine;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

class UnitPreviewStartRunnable implements Runnable {
    final UnitPreviewHideTextRunnable owner;

    UnitPreviewStartRunnable(UnitPreviewHideTextRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FlowEngine.StageInfo next = FlowEngine.getInstance().createStageInfo();
        next.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", this.owner.activity.getString(StringResources.icon_listen));
        next.startForResult(this.owner.activity, 1);
        this.owner.activity.finish();
    }
}
