package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

/**
 * Opens or closes the dashboard menu when the view is tapped.
 */
class DashboardHideMenuClickListener implements View.OnClickListener {

    final SpDashboardMaterialUiActivity activity;

    DashboardHideMenuClickListener(final SpDashboardMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.toggleSlidingMenu();
    }

}
