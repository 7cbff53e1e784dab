/*
 * Flow-engine stage hook that puts the chosen category's id on the next stage's intent under the
 * KEY_CATEGORY_ID extra.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;

import com.velbetec.speechtrainer.unit.builders.Category;

import flow.engine.ads.FlowEngine;

class DashboardCategoryExtrasListener implements FlowEngine.StageListener {
    final SpDashboardMaterialUiActivityBU activity;

    final Category category;

    DashboardCategoryExtrasListener(SpDashboardMaterialUiActivityBU activity, Category category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onStageStart(String flow, String name, String type, Intent current, Intent next) {
        // Only next is written; the flow, name, type and current arguments are ignored. Every
        // stage start passed to this listener therefore gets the id.
        next.putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", this.category.getId());
    }
}
