/*
 * Redraws the dashboard after its data changes: the adapter notifies its observers, then the
 * categories table is invalidated so it repaints. This touches views, so it must run on the UI
 * thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class DashboardRefreshRunnable implements Runnable {

    final SpDashboardMaterialUiActivity activity;

    DashboardRefreshRunnable(final SpDashboardMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.notifyDataSetChanged();
        this.activity.categoriesTable.invalidate();
    }

}
