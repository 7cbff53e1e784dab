/*
 * On click, builds the next flow stage and sets its KEY_TITLE extra to the listen icon string. It
 * starts that stage for result with request code 1, then finishes the preview activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

import flow.engine.ads.FlowEngine;

class UnitPreviewStartActivityClickListener implements View.OnClickListener {
    final SpUnitPreviewUiActivity activity;

    UnitPreviewStartActivityClickListener(SpUnitPreviewUiActivity that) {
        this.activity = that;
    }

    @Override
    public void onClick(View v) {
        FlowEngine.StageInfo next = FlowEngine.getInstance().createStageInfo();
        next.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", activity.getString(StringResources.icon_listen));
        next.startForResult(activity, 1);
        activity.finish();
    }
}
