/*
 * Flow-engine hook for the level-complete share screen. When the starting stage has type
 * next_level and the activity has a next unit, it puts that unit's id and the current category's
 * id on the next stage's intent.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;

import flow.engine.ads.FlowEngine;

class ShareLevelCompleteExtrasListener implements FlowEngine.StageListener {
    final SpShareLevelCompleteUiActivity activity;

    ShareLevelCompleteExtrasListener(SpShareLevelCompleteUiActivity that) {
        this.activity = that;
    }

    @Override
    public void onStageStart(String flow, String name, String type, Intent current, Intent next) {
        // Any other stage type, or a null nextUnit, leaves the intent unchanged.
        if ("next_level".equals(type) && this.activity.nextUnit != null) {
            next.putExtra("com.velbetec.speechtrainer.sp.OPEN_UNIT_ID_KEY", this.activity.nextUnit.id);
            next.putExtra("com.velbetec.speechtrainer.sp.OPEN_CATEGORY_ID_KEY", this.activity.getCategory().getId());
        }
    }
}
