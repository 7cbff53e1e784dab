/*
 * Shows the error dialog for a given recognizer channel state while holding the base's lock, the
 * same monitor the dialog listeners notify on.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider.ChannelState;

class DialogFlowStateRunnable implements Runnable {
	final SpDialogFlowUiBase base;
	final ChannelState state;
	
	DialogFlowStateRunnable(SpDialogFlowUiBase base, ChannelState state) {
		this.base = base;
		this.state = state;
	}

    public void run() {
        synchronized (base) {
        	base.showErrorDialog(state);
        }
    }
}
