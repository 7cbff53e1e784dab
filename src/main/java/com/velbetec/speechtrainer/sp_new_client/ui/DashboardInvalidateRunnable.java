/*
 * Tells the pager adapter that its data changed so the pages are rebuilt, then invalidates the
 * categories table so it redraws.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class DashboardInvalidateRunnable implements Runnable {
    final SpDashboardMaterialUiActivityBU activity;

    DashboardInvalidateRunnable(SpDashboardMaterialUiActivityBU activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.pagerAdapter.notifyDataSetChanged();
        this.activity.categoriesTable.invalidate();
    }
}
