/*
 * Tap handler that opens the user profile through the dashboard activity's openUserProfile; it
 * holds nothing but that activity reference.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardUserProfileClickListener implements View.OnClickListener {

    final SpDashboardMaterialUiActivity activity;

    DashboardUserProfileClickListener(final SpDashboardMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.openUserProfile();
    }

}
