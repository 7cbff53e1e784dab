package com.velbetec.payments.market;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import app.logging.Logger;

import com.velbetec.payments.market.BillingResults.ResponseCode;
import com.velbetec.payments.market.BillingService.RequestPurchaseRequest;
import com.velbetec.payments.market.BillingService.RestoreTransactionsRequest;
import com.velbetec.payments.playstore.utils.PurchaseState;

/**
 * Receives the Market billing events of the activity it belongs to, through BillingNotifier.
 * Purchase state changes come from a background thread and are handed to the activity's handler.
 */
public abstract class BillingEventListener {
	private final Activity activity;
	private final Handler handler;

	public BillingEventListener(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange2(PurchaseState status, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onPurchaseSent(RequestPurchaseRequest request, ResponseCode response);

	public abstract void onRestoreTransactionsResult(RestoreTransactionsRequest request, ResponseCode result);

	/**
	 * Starts the Market's buy page in the activity's task.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// Flags and extra flags are 0. A failure to start is only logged, and no listener
			// method is called.
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Logger.error("SP MB_BillingEventListener", "error starting the buy page", e);
		}
	}

	void postPurchaseStateChange(final PurchaseState status, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		// The callback runs on the handler's thread instead of the calling background thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange2(status, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
