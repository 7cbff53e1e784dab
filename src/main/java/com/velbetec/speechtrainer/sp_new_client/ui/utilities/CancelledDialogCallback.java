/*
 * After the cancelled-purchase dialog is answered, this finishes the purchase activity if the
 * owning runnable's finishAfter is set. The button value is ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

class CancelledDialogCallback implements DialogUtils.DialogClickCallback {

    final ShowCancelledRunnable parent;

    CancelledDialogCallback(ShowCancelledRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(int button) {
        if (parent.finishAfter) {
            parent.handler.activity.finish();
        }
    }

}
