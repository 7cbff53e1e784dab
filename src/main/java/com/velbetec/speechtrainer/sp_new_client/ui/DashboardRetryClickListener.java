/*
 * Toggles the dashboard activity's sliding menu on every click, whatever view fired it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardRetryClickListener implements View.OnClickListener {
    final SpDashboardMaterialUiActivityBU activity;

    DashboardRetryClickListener(SpDashboardMaterialUiActivityBU activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.toggleSlidingMenu();
    }
}
