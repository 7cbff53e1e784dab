/*
 * Shows a progress dialog with the connecting-error title and a try-to-reconnect message. The
 * dialog is stored in the base's progressDialog field, where the dismiss runnable later finds it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.WindowManager;

import app.logging.Logger;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

class DialogFlowShowRunnable implements Runnable {
	final SpDialogFlowUiBase base;

	DialogFlowShowRunnable(SpDialogFlowUiBase base) {
		this.base = base;
	}

	public void run() {
		try {
			base.progressDialog = DialogUtils.showProgressDialog(this.base, this.base.getText(StringResources.error_connecting_title),
                this.base.getText(StringResources.error_connection_error_try_to_reconnect));
            // The field is set before show(), so if show() throws, the stored dialog is still
            // there for a later dismiss.
            this.base.progressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			Logger.logException(this.base.getLogTag(), e);
		}
	}
}
