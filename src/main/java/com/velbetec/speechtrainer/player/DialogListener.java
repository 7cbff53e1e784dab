/*
 * Interface for code that receives a dialog through onDialog.
 */
package com.velbetec.speechtrainer.player;

import android.app.Dialog;

public interface DialogListener {
	public void onDialog(Dialog dialog);
}
