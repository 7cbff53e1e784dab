/*
 * Holds one registered listener, which receives the Market billing answers, together with the LMS
 * session and plan of that listener's purchase, in static fields guarded by the class lock.
 * register sets all three values. unregister clears only the listener, and only when it is the one
 * registered, so a late unregister from an older activity leaves a newer listener in place. Each
 * callback forwards to the listener when there is one and otherwise drops the answer.
 */
package com.velbetec.payments.market;

import android.app.PendingIntent;
import android.content.Intent;

import app.logging.Logger;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.market.BillingResults.ResponseCode;
import com.velbetec.payments.market.BillingService.RequestPurchaseRequest;
import com.velbetec.payments.market.BillingService.RestoreTransactionsRequest;
import com.velbetec.payments.playstore.utils.PurchaseState;

/**
 * Hands the answers of the Market billing service to the registered listener, and keeps the plan
 * and LMS session of the purchase that listener runs.
 */
class BillingNotifier {
	private static final String TAG = "SP MB_BillingNotifier";

	private static BillingEventListener listener;
	private static String lmsSessionId;
	private static PurchasePlan2 purchasePlan;

	static synchronized void register(BillingEventListener billingListener, String sessionId,
			PurchasePlan2 plan) {
		listener = billingListener;
		lmsSessionId = sessionId;
		purchasePlan = plan;
	}

	static synchronized void unregister(BillingEventListener billingListener) {
		if (listener == billingListener) {
			listener = null;
		}
	}

	static synchronized String getLmsSessionId() {
		return lmsSessionId;
	}

	static synchronized PurchasePlan2 getPurchasePlan() {
		return purchasePlan;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (listener != null) {
			listener.onBillingSupported(supported);
		}
	}

	/**
	 * Unlike the other callbacks, this one logs when there is no listener, because the buy page
	 * needs an activity to start from.
	 */
	static synchronized void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		if (listener == null) {
			Logger.error(TAG, "no activity to start the buy page from");
			return;
		}
		listener.startBuyPageActivity(pendingIntent, intent);
	}

	static synchronized void requestPurchaseResponse(BillingService service,
			RequestPurchaseRequest request, ResponseCode responseCode) {
		if (listener != null) {
			listener.onPurchaseSent(request, responseCode);
		}
	}

	static synchronized void restoreTransactionsResponse(BillingService service,
			RestoreTransactionsRequest request, ResponseCode responseCode) {
		if (listener != null) {
			listener.onRestoreTransactionsResult(request, responseCode);
		}
	}

	/**
	 * Called from PurchaseSyncThread for each purchase the Market reported.
	 */
	static synchronized void purchaseResponse(BillingService service, PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		if (listener != null) {
			// The quantity is always passed as 1 and the order id is not passed on; the listener
			// posts the change to its activity's handler, so it runs on that handler's thread.
			listener.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
		}
	}
}
