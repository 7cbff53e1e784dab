/*
 * Click handler that asks the dashboard activity to toggle its sliding menu, whatever view was
 * clicked.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardClickListener implements View.OnClickListener
{
    final SpDashboardUiActivity activity;

    DashboardClickListener(SpDashboardUiActivity activity) {
        super();
        this.activity = activity;
    }

    @Override 
    public void onClick(View view) {
        this.activity.toggleSlidingMenu();
    }
}
