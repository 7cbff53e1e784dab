/*
 * Blocks on the shop activity's lock until updateDone is true, then dismisses the progress dialog.
 * Whatever sets the flag must do so while holding the lock and call notify on it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

class ShopDialogWaitRunnable implements Runnable {
    final SpShopMaterialUiActivity activity;

    ShopDialogWaitRunnable(SpShopMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (this.activity.lock) {
            while (!this.activity.updateDone) {
                try {
                    this.activity.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        this.activity.progressDialog.dismiss();
    }
}
