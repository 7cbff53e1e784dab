/*
 * Finishes the given PurchaseHandler's activity each time it runs, with no condition.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

class FinishActivityRunnable implements Runnable {

    final PurchaseHandler owner;

    FinishActivityRunnable(PurchaseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finish();
    }
}
