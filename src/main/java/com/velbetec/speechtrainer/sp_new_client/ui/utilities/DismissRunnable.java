/*
 * Dismisses the owner's dialog, then reports button 1 to the owner's callback, if there is one, as
 * the automatic-dismissal signal.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

class DismissRunnable implements Runnable {

    final FirstFocusHandler owner;

    DismissRunnable(FirstFocusHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialog.dismiss();
        if (owner.callback != null) {
            owner.callback.onClick(1);
        }
    }
}
