/*
 * FlowEngine stage listener that writes the chosen category's id into the intent of the stage
 * being started, under the KEY_CATEGORY_ID extra, so the started screen receives that id. The
 * originating intent is left untouched.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;

import com.velbetec.speechtrainer.unit.builders.Category;

import flow.engine.ads.FlowEngine;

class CategoryExtrasCallback implements FlowEngine.StageListener {

    final SpDashboardMaterialUiActivity activity;
    final Category category;

    CategoryExtrasCallback(final SpDashboardMaterialUiActivity activity, final Category category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onStageStart(final String flowId, final String stageId, final String caller, final Intent originatingIntent, final Intent targetIntent) {
        targetIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", this.category.getId());
    }

}
