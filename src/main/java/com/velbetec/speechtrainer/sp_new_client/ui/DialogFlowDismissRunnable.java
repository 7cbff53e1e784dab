/*
 * Closes the flow's connection progress dialog if one is set and clears the field, so running this
 * a second time does nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.WindowManager;

import app.logging.Logger;

class DialogFlowDismissRunnable implements Runnable {
	final SpDialogFlowUiBase base;

	DialogFlowDismissRunnable(SpDialogFlowUiBase base) {
		this.base = base;
	}

	public void run() {
		try {
			if (base.progressDialog != null) {
				base.progressDialog.dismiss();
				base.progressDialog = null;
			}
		} catch (WindowManager.BadTokenException e) {
			Logger.logException(base.getLogTag(), e);
		}
	}
}
