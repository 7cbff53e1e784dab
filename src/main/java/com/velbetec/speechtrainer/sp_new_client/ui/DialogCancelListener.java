/*
 * Handles a dialog cancel by closing the message dialog and waking every thread waiting on the
 * dialog-flow base's monitor.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.DialogInterface;

import app.dialog.MessageDialog;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final SpDialogFlowUiBase base;
	final MessageDialog dialog;

	DialogCancelListener(SpDialogFlowUiBase base, MessageDialog dialog) {
		this.base = base;
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface dialogInterface) {
		this.dialog.dismiss();
		// notifyAll requires holding base's lock; without this synchronized block it would throw
		// IllegalMonitorStateException.
		synchronized (base) {
			base.notifyAll();
		}
	}
}
