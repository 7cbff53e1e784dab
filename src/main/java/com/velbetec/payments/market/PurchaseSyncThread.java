/*
 * Verifies a Market purchase-state notification off the main thread and relays each purchase to
 * BillingNotifier. SignedPurchaseParser checks the signed data and signature and returns one
 * result per purchase. Failed results have their data saved in shared preferences for a later
 * retry. All collected notification ids are then confirmed to the Market through the
 * BillingService in one request.
 */
package com.velbetec.payments.market;

import android.content.SharedPreferences;

import billing.plans.LmsException;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.playstore.utils.security.SignedPurchaseParser;

import java.util.ArrayList;

class PurchaseSyncThread extends Thread {
	final BillingService billingService;
	final String signedData;
	final String signature;
	final String lmsSessionId;
	final PurchasePlan2 plan;
	final SharedPreferences sharedPreferences;
	final int startId;

	PurchaseSyncThread(BillingService billingService, String signedData,
			String signature, String lmsSessionId, PurchasePlan2 plan,
			SharedPreferences sharedPreferences, int startId) {
		super();
		this.billingService = billingService;
		this.signedData = signedData;
		this.signature = signature;
		this.lmsSessionId = lmsSessionId;
		this.plan = plan;
		this.sharedPreferences = sharedPreferences;
		this.startId = startId;
	}

	@Override
	public void run() {
		final ArrayList<SignedPurchaseParser.PurchaseData> synced = SignedPurchaseParser.parsePurchases(signedData,
				signature, lmsSessionId, plan);
		// A null parse result means nothing is relayed and no notifications are confirmed.
		if (synced == null) {
			return;
		}

		ArrayList<String> notifyIds = new ArrayList<String>();
		final SharedPreferences.Editor edit = sharedPreferences.edit();
		for (SignedPurchaseParser.PurchaseData result : synced) {
			if (result.notificationId != null) {
				notifyIds.add(result.notificationId);
			}
			if (result.error != null) {
				// The retry data is "<signedData>@@<signature>@@<planId>", stored under the same
				// key PurchaseTask uses. Each failing result overwrites the previous one, so the
				// last failure wins.
				final String purchaseData = signedData + "@@"
						+ signature + "@@" + plan.id;
				int errorCode = -1;
				// Non-LMS errors keep errorCode -1 and are always saved.
				if (result.error instanceof LmsException) {
					LmsException lmsException = (LmsException) result.error;
					errorCode = lmsException.getErrorCode();
				}
				// LMS errors 104 and 103 are not saved for a later retry;
				// any other error keeps the purchase data.
				if (errorCode != 104 && errorCode != 103) {
					edit.putString("com.velbetec.lms.services.PURCHASE_DATA", purchaseData);
					edit.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
					edit.commit();
				}
			}
			// Every result is relayed, failed ones included, with the state the parser assigned.
			BillingNotifier.purchaseResponse(billingService, result.purchaseState,
					result.productId, result.orderId, result.purchaseTime, result.developerPayload);
		}

		if (!notifyIds.isEmpty()) {
			String[] notifyIdArray = notifyIds
					.toArray(new String[notifyIds.size()]);
			// Passes startId so that, once the confirmation is sent, drainPendingRequests can stop
			// the service with it.
			billingService.confirmNotifications(startId, notifyIdArray);
		}
	}
}
