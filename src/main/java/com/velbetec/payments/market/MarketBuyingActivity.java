/*
 * Runs one Market purchase as its own activity. It reads the plan, session id and user name from
 * the launching intent, creates a BillingService attached to this context and registers a
 * BuyingListener with BillingNotifier. onCreate first checks billing support. The listener's
 * answer then restores transactions once and starts the purchase, which shows a progress dialog
 * and sends a REQUEST_PURCHASE with a JSON developer payload. Final purchase states go to the
 * static MarketUtils.msListener and close the activity; a failure to reach the service or
 * unsupported billing shows one of two warning dialogs.
 */
package com.velbetec.payments.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import app.logging.Logger;
import app.ui.DialogUtils;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.StringIds;
import com.velbetec.payments.playstore.utils.PurchaseState;
import com.velbetec.payments.market.BillingResults.ResponseCode;
import com.velbetec.payments.market.BillingService.RequestPurchaseRequest;
import com.velbetec.payments.market.BillingService.RestoreTransactionsRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketBuyingActivity extends Activity {

	/**
	 * Made with new and attached to this activity rather than started by the system, so its
	 * requests use this activity as their Context.
	 */
	private BillingService billingService;
	private PurchasePlan2 purchasePlan;
	private ProgressDialog progressDialog;

	private String lmsSessionId;

	private String userName;
	
	private Handler handler;
	/**
	 * Registered with BillingNotifier in onCreate and onStart, and unregistered in onStop.
	 */
	private BuyingListener billingListener;

	private class BuyingListener extends BillingEventListener {

		public BuyingListener(Handler handler) {
			super(MarketBuyingActivity.this, handler);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onRestoreTransactionsResult(
				RestoreTransactionsRequest request, ResponseCode result) {
			// getPreferences is private to this activity. On success the saved flag stops later
			// restores; on any other result the activity closes.
			if (result == ResponseCode.RESULT_OK) {
				Logger.debug("SP MarketBuyingActivity",
						"completed RestoreTransactions request");
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE)
						.edit();
				edit.putBoolean(
						"db_initialized", true);
				edit.commit();
			} else {
				Logger.debug("SP MarketBuyingActivity",
						"RestoreTransactions error: " + result);
				finish();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onBillingSupported(boolean supported) {
			Logger
					.debug("SP MarketBuyingActivity", "supported: " + supported);
			// Both requests go out back to back; the purchase does not wait for the restore
			// result.
			if (supported) {
				restoreTransactionsIfNeeded();
				startPurchase();
			} else {
				// Dialog 2 is the billing-not-supported warning, and the activity finishes right
				// after asking for it.
				showDialog(2);
				finish();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPurchaseStateChange2(PurchaseState status,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			Logger.debug("SP MarketBuyingActivity",
					"onPurchaseStateChange() itemId: "
							+ itemId + " " + status);

			if (progressDialog != null) {
				progressDialog.dismiss();			
			}

			// Only PURCHASED, CANCELED and NOT_VERIFIED are final. Any other state returns early,
			// and the activity stays open for further changes.
			if (status == PurchaseState.PURCHASED) {
				MarketUtils.msListener.onSuccess();
				
			} else if (status == PurchaseState.CANCELED) {
				MarketUtils.msListener.onCancelled();
			} else if (status == PurchaseState.NOT_VERIFIED) {
				// An unverified purchase is reported as an error with a null exception.
				MarketUtils.msListener.onError((Exception)null);
			} else {
				return;
			}

			finish();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPurchaseSent(RequestPurchaseRequest request,
				ResponseCode response) {
			Logger.debug("SP MarketBuyingActivity",
					request.productId + ": " + response);
			// RESULT_OK only logs, and the outcome waits for onPurchaseStateChange2. Other codes
			// dismiss the spinner but neither notify msListener nor finish.
			if (response == ResponseCode.RESULT_OK) {
				Logger.debug("SP MarketBuyingActivity",
						"purchase was successfully sent to server");
			} else if (response == ResponseCode.RESULT_USER_CANCELED) {
				Logger.debug("SP MarketBuyingActivity",
						"user canceled purchase");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				Logger.debug("SP MarketBuyingActivity", "purchase failed");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help URL's placeholders are filled in, and the "learn more" button opens it.
		String helpUrl = replaceLanguageAndRegion(getString(StringIds.market_help_url));
		Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(StringIds.market_learn_more_button,
						new HelpUrlClickListener(this, helpUri));
		return builder.create();
	}

	/**
	 * Replaces the language and/or country of the device into the given string.
	 * The pattern "%lang%" will be replaced by the device's language code and
	 * the pattern "%region%" will be replaced with the device's country code.
	 * 
	 * @param str
	 *            the string to replace the language/country within
	 * @return a string containing the local language and region codes
	 */
	private String replaceLanguageAndRegion(String str) {
		if (str.contains("%lang%") || str.contains("%region%")) {
			// Substitute language and or region if present in string
			Locale locale = Locale.getDefault();
			// Example: under locale en_US, "%lang%" becomes "en" and "%region%" becomes "us".
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * If the database has not been initialized, we send a RESTORE_TRANSACTIONS
	 * request to Android Market to get the list of purchased items for this user.
	 */
	private void restoreTransactionsIfNeeded() {
		if (!getPreferences(MODE_PRIVATE).getBoolean(
				"db_initialized", false)) {
			billingService.restoreTransactions();
		}
	}

	public void startPurchase() {
		// The developer payload carries the user and the plan ids.
		JSONObject jsonPayload = new JSONObject();
		// If a put throws, the purchase still goes ahead with the fields added so far.
		try {
			jsonPayload.put("user", userName);
			jsonPayload.put("plan_id", purchasePlan.id);
			jsonPayload.put("biller_plan_id", purchasePlan.billerPlanId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		progressDialog = DialogUtils.createProgressDialog(0, this, "", getText(StringIds.purchase_spinner_text));
		progressDialog.show();
		
		boolean requestSent = this.billingService.requestPurchase(
				purchasePlan.billerPlanId, jsonPayload.toString());

		// False means the request was neither sent nor queued, so the spinner closes and the
		// not-supported dialog is shown.
		if (!requestSent) {
			progressDialog.dismiss();
			showDialog(2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// The plan arrives as the Object[] from PurchasePlan2.toObjectArray in
		// MarketUtils.doPurchase.
		purchasePlan = new PurchasePlan2(
				(Object[]) intent.getSerializableExtra(MarketUtils.PURCHASE_PLAN_KEY));
		lmsSessionId = intent
				.getStringExtra(MarketUtils.LMS_SESSION_ID_KEY);
		userName = intent
				.getStringExtra(MarketUtils.USER_NAME_KEY);
		
		handler= new Handler();
		billingListener = new BuyingListener(handler);
		
		billingService = new BillingService();
		billingService.attachToContext(this);
		
		BillingNotifier.register(this.billingListener, lmsSessionId,
				purchasePlan);
		// False means the service could neither be reached nor bound; dialog 1 is the
		// cannot-connect warning.
		if (!billingService.checkBillingSupported()) {
			showDialog(1);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id leaves dialog null, and the null is returned as the result.
		Dialog dialog = null;
		boolean setListener = false;
		switch (id) {
			case 1:
				dialog = createDialog(
						StringIds.market_cannot_connect_title, StringIds.market_cannot_connect_message);
				setListener = true;
				break;
			case 2:
				dialog = createDialog(
						StringIds.market_billing_not_supported_title, StringIds.market_billing_not_supported_message);
				setListener = true;
				break;
		}
	
		if (setListener) {
			dialog.setOnDismissListener(new DialogDismissListener(this));
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (billingService != null) {
			// Releases the Market binding; if nothing is bound, the exception is swallowed inside.
			billingService.unbindMarketService();
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		if (newIntent != null) {
			Logger.debug("SP MarketBuyingActivity",
					"onNewIntent was called with new purchase plan");
			// Only the plan is replaced: session id and user name stay from the first intent.
			// BillingNotifier keeps the old plan until the next register call in onStart.
			purchasePlan = new PurchasePlan2(
					(Object[]) newIntent.getSerializableExtra(MarketUtils.PURCHASE_PLAN_KEY));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		BillingNotifier.register(this.billingListener, lmsSessionId,
				purchasePlan);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		BillingNotifier.unregister(this.billingListener);
	}
}
