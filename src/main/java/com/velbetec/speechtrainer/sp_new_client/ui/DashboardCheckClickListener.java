/*
 * Forwards any click on its view to the dashboard activity's openShop, whichever view fired it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardCheckClickListener implements View.OnClickListener {
    final SpDashboardMaterialUiActivityBU activity;

    DashboardCheckClickListener(SpDashboardMaterialUiActivityBU activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openShop();
    }
}
