/*
 * Runnable that makes the dialog screen's list view redraw its visible rows when posted.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class InvalidateViewsTask implements Runnable {
    InvalidateViewsTask(SpDialogScriptUiActivity activity) {
        this.activity = activity;
    }

    final SpDialogScriptUiActivity activity;

    @Override
    public void run() {
        activity.listView.invalidateViews();
    }
}
