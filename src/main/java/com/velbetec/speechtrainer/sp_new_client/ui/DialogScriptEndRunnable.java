/*
 * Runnable whose run just reports completion to the stored UiCompletionListener, so the waiting
 * dialog step can carry on when this executes.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;

class DialogScriptEndRunnable implements Runnable {
	final SpDialogScriptUiActivity activity;
	final UiCompletionListener task;

	DialogScriptEndRunnable(SpDialogScriptUiActivity activity, UiCompletionListener task) {
		this.activity= activity;
		this.task=task;
	}


	@Override
	public void run() {
		this.task.onUiOperationComplete();
	}
}
