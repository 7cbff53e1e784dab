package com.velbetec.speechtrainer.dialog;

/**
 * An interface for listeners of UI events
 */
public interface UiCompletionListener {
	/** Called when UI is done handling an operation **/
	void onUiOperationComplete();
}
