/*
 * Button handler that does the same as a cancel: it dismisses the message dialog, then wakes
 * threads blocked waiting on the dialog-flow base object.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import app.dialog.MessageDialog;

class DialogDismissClickListener implements View.OnClickListener {
	final SpDialogFlowUiBase base;
	final MessageDialog dialog;

	DialogDismissClickListener(SpDialogFlowUiBase base, MessageDialog dialog) {
		this.base = base;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		// Dismissal is requested before the wake-up, so the dialog is asked to close before any
		// waiter resumes.
		this.dialog.dismiss();
		synchronized (base) {
			base.notifyAll();
		}
	}
}
