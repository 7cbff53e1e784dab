/*
 * Shows the purchase-cancelled dialog on the handler's activity, which is cast to DialogListener
 * and so must implement it. The buttons value -1 selects the OK-only layout.
 * CancelledDialogCallback reads handler and finishAfter back from this object when OK is pressed.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

class ShowCancelledRunnable implements Runnable {
    final PurchaseHandler handler;
    final boolean finishAfter;

    ShowCancelledRunnable(PurchaseHandler handler, boolean finishAfter) {
        this.handler = handler;
        this.finishAfter = finishAfter;
    }

    @Override
    public void run() {
        // Show a dialog with OK only, and when clicked, finish if requested.
        DialogUtils.showDialog((DialogListener) handler.activity,
                handler.activity.getText(StringResources.buy_canceled_title),
                handler.activity.getText(StringResources.buy_canceled_message), -1,
                new CancelledDialogCallback(this));
    }
}
