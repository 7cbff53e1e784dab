/*
 * Finishes the PurchaseHandler's activity when run, but only if finishAfter was true at
 * construction. Otherwise running it does nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

class FinishIfRequestedRunnable implements Runnable {

    final PurchaseHandler handler;
    final boolean finishAfter;

    FinishIfRequestedRunnable(PurchaseHandler handler, boolean finishAfter) {
        this.handler = handler;
        this.finishAfter = finishAfter;
    }

    @Override
    public void run() {
        if (finishAfter) {
            handler.activity.finish();
        }
    }
}
