/*
 * Advances the dashboard image pager on a timer, sharing the activity's pageIndex with the
 * page-change listener.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class DashboardAutoScrollTask implements Runnable {
    final SpDashboardMaterialUiActivityBU activity;

    DashboardAutoScrollTask(SpDashboardMaterialUiActivityBU activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The page at the current index is shown with animation, and the activity's autoScrollTask
        // is queued to run again in 5 seconds. The index is advanced afterwards, so the next run
        // shows the following page.
        this.activity.imagesViewPager.setCurrentItem(this.activity.pageIndex, true);
        this.activity.uiHandler.postDelayed(this.activity.autoScrollTask, 5000L);
        this.activity.pageIndex++;
        // Wraps the index to the category count, e.g. with 3 categories index 2 becomes 3 and then
        // 0. With no categories the index is not wrapped.
        if (this.activity.categories.size() > 0) {
            this.activity.pageIndex %= this.activity.categories.size();
        }
    }
}
