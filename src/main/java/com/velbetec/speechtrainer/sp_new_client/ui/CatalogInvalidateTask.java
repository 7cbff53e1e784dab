/*
 * Runnable that makes the catalog activity's units list redraw its visible rows when posted.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class CatalogInvalidateTask implements Runnable {
    CatalogInvalidateTask(SpCategoryCatalogMaterialUiActivity activity) {
        this.activity = activity;
    }

    final SpCategoryCatalogMaterialUiActivity activity;

    @Override
    public void run() {
        activity.unitsList.invalidateViews();
    }
}
