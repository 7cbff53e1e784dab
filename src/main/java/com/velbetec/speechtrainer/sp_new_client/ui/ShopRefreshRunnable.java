package com.velbetec.speechtrainer.sp_new_client.ui;

/**
 * Finds the shop views, then fills the list.
 */
class ShopRefreshRunnable implements Runnable {
    final SpShopMaterialUiActivity activity;

    ShopRefreshRunnable(SpShopMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.initViews();
        this.activity.initObjects();
    }
}
