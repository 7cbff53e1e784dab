/*
 * Maps each incoming broadcast action to an Intent aimed at BillingService and starts the service
 * with it; unknown actions are dropped.
 */
package com.velbetec.payments.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;

/**
 * Receives the Android Market's billing broadcasts and hands each to BillingService as a start
 * command: a notification becomes a GET_PURCHASE_INFORMATION request, the others pass as they are.
 */
public class BillingReceiver extends BroadcastReceiver {
	private static final String TAG = "SP MB_BillingReceiver";

	private static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	private static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	private static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static final String ACTION_GET_PURCHASE_INFORMATION = "com.velbetec.android.market.billingss.GET_PURCHASE_INFORMATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent command = new Intent(context, BillingService.class);
		if (ACTION_NOTIFY.equals(action)) {
			command.setAction(ACTION_GET_PURCHASE_INFORMATION);
			// Only the notification id is carried over; the other extras of the notify broadcast
			// are not copied.
			command.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if (ACTION_RESPONSE_CODE.equals(action) || ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			command.setAction(action);
			// All extras are copied, so the service reads the same keys the broadcast carried.
			command.putExtras(intent);
		} else {
			// For an unknown action the warning is logged and no service is started.
			Logger.warning(TAG, "unexpected action: " + action);
			return;
		}
		context.startService(command);
	}
}
