/*
 * Click handler that finishes the language selection activity on any click, whatever view was
 * clicked.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

class LanguageCloseClickListener implements View.OnClickListener {
	final SpLanguageSelectionUiActivity activity;

	LanguageCloseClickListener(SpLanguageSelectionUiActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
