/*
 * Dialog button listener that starts a view intent for the given help address.
 */
package com.velbetec.payments.market;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Market help page in any app that handles ACTION_VIEW.
 */
class HelpUrlClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final Uri helpUri;

	HelpUrlClickListener(Activity activity, Uri helpUri) {
		this.activity = activity;
		this.helpUri = helpUri;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pressed button is not checked, so any button this listener is set on opens the page.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, helpUri));
	}
}
