package com.velbetec.payments.market;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Reports the purchase as cancelled and closes the activity when its error dialog goes away.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	final Activity activity;

	DialogDismissListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissal by any means, the back key included, reports a cancel before the activity
		// closes.
		MarketUtils.msListener.onCancelled();
		activity.finish();
	}
}
