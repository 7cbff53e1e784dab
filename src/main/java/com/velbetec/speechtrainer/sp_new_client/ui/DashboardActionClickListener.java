/*
 * Routes every click on its view to the dashboard activity's openUserProfile, holding that
 * activity for as long as the listener lives.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardActionClickListener implements View.OnClickListener {
    final SpDashboardMaterialUiActivityBU activity;

    DashboardActionClickListener(SpDashboardMaterialUiActivityBU activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openUserProfile();
    }
}
