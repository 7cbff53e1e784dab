/*
 * Runnable whose run only calls onUiOperationComplete on the stored listener, letting the dialog
 * step proceed once this is executed.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;

class DialogScriptStartRunnable implements Runnable {
	final SpDialogScriptUiActivity activity;
	final UiCompletionListener task;

	DialogScriptStartRunnable(SpDialogScriptUiActivity activity, UiCompletionListener task){
		this.activity=activity;
		this.task=task;
	}


	@Override
	public void run() {
		this.task.onUiOperationComplete();
	}
}
