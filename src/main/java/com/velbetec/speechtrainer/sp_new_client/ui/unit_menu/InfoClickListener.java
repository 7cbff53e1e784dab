/*
 * On click, passes the clicked view's context to FlowEngine's back-navigation handling; that
 * context must be an Activity, or the cast throws.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.app.Activity;
import android.view.View;

import flow.engine.ads.FlowEngine;

class InfoClickListener implements View.OnClickListener {
    final SpUnitMenuMaterialUiActivity activity;
    InfoClickListener(SpUnitMenuMaterialUiActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        FlowEngine.getInstance().handleBackNavigation((Activity) v.getContext());
    }
}
