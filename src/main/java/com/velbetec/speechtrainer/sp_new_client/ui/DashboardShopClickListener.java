/*
 * Tap handler that opens the shop through the dashboard activity's openShop; it holds nothing but
 * that activity reference.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class DashboardShopClickListener implements View.OnClickListener {

    final SpDashboardMaterialUiActivity activity;

    DashboardShopClickListener(final SpDashboardMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.openShop();
    }

}
