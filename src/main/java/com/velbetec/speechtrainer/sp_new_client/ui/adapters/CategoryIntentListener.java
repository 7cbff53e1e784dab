/*
 * Flow-stage listener that copies the clicked category's id into the stage intent under the same
 * category key UnitListAdapter uses, leaving the launch intent untouched.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.content.Intent;

import flow.engine.ads.FlowEngine;

class CategoryIntentListener implements FlowEngine.StageListener {
    final CategoryClickListener categoryClick;

    CategoryIntentListener(CategoryClickListener categoryClick) {
        this.categoryClick = categoryClick;
    }

    @Override
    public void onStageStart(String s, String s2, String s3, Intent launchIntent, Intent stageIntent) {
        stageIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", this.categoryClick.category.getId());
    }
}
