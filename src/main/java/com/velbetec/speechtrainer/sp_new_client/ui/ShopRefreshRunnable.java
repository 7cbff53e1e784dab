package com.velbetec.speechtrainer.sp_new_client.ui;

/**
 * Updates the shop views, then checks whether the session has timed out.
 */
class ShopRefreshRunnable implements Runnable {
    final SpShopMaterialUiActivity activity;

    ShopRefreshRunnable(SpShopMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateViews();
        this.activity.checkSessionTimeout();
    }
}
