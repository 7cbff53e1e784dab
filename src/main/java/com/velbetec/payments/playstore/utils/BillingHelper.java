package com.velbetec.payments.playstore.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import app.logging.Logger;

import com.android.vending.billing.IInAppBillingService;
import com.velbetec.payments.playstore.exceptions.PurchaseException;
import com.velbetec.payments.playstore.model.IabResult;
import com.velbetec.payments.playstore.model.PurchaseInfo;
import com.velbetec.payments.playstore.model.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3): binds it, reads product details, runs
 * the purchase flow and hands each bought purchase to verify(). Result codes below 0 are the
 * helper's own; the others are the service's.
 */
public abstract class BillingHelper {

	public interface SetupListener {
		void onSetupFinished(IabResult result);
	}

	public interface PurchaseResultListener {
		void onPurchaseFinished(IabResult result, PurchaseInfo info);
	}

	public interface InventoryListener {
		void onInventoryLoaded(IabResult result, Inventory inventory);
	}

	/**
	 * Outcome of verify(): whether the purchase was accepted, and the errors met on the way.
	 */
	public static class VerifyResult {
		/**
		 * Starts false, so a VerifyResult returned untouched rejects the purchase.
		 */
		private boolean verified;
		private final List<Exception> errors = new ArrayList<Exception>();

		public boolean isVerified() { return verified; }
		public void setVerified(boolean verified) { this.verified = verified; }
		/**
		 * Each call appends, so earlier errors are kept.
		 */
		public void setError(Exception error) { errors.add(error); }
		public List<Exception> getErrors() { return errors; }
	}

	private static final String ITEM_TYPE_INAPP = "inapp";

	protected final Context context;
	IInAppBillingService service;
	BillingServiceConnection serviceConnection;

	private boolean debugLogging = false;
	private String debugTag = "BillingHelper";
	/**
	 * Name of the running operation, or null when none runs. At most one runs at a time.
	 */
	private String asyncOperation = null;

	/**
	 * These three are set only once the store has returned a buy intent. handleActivityResult
	 * matches its request code against requestCode.
	 */
	private int requestCode;
	private String purchasingSku;
	private PurchaseResultListener purchaseListener;

	/**
	 * @param publicKey the key the store signs purchases with; purchases are verified by verify()
	 *                  (through the LMS), so it is not kept here.
	 */
	public BillingHelper(Context context, String publicKey) {
		// Keeps the application context, so binding and unbinding do not depend on the caller's
		// activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Checks one bought purchase; only a verified purchase ends the flow as a success.
	 */
	public abstract VerifyResult verify(String purchaseData, String dataSignature);

	public void enableDebugLogging(boolean enable, String tag) {
		debugLogging = enable;
		debugTag = tag;
	}

	void logDebug(String message) {
		if (debugLogging) {
			Logger.debug(debugTag, message);
		}
	}

	/**
	 * Binds the billing service; the listener hears the outcome once the service answers, or at
	 * once when it cannot be bound.
	 */
	public void startSetup(SetupListener listener) {
		logDebug("Starting in-app billing setup.");
		serviceConnection = new BillingServiceConnection(this, listener);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The package names the Play Store's service explicitly. From Android 5.0, bindService
		// rejects implicit service intents.
		serviceIntent.setPackage("com.android.vending");
		if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose() does not unbind a connection that was never bound.
			serviceConnection = null;
			listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	// Called by BillingServiceConnection with the bound service (null when none answered).
	void onServiceBound(IInAppBillingService boundService, SetupListener listener) {
		logDebug("Billing service connected.");
		// Stored before the null check, so a null answer also clears any earlier service.
		service = boundService;
		if (service == null) {
			listener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
			return;
		}
		try {
			// Asks about API version 3 for in-app items. 0 means supported, and any other code is
			// passed to the listener as is.
			int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
			if (response != 0) {
				listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
				return;
			}
		} catch (RemoteException e) {
			listener.onSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
			return;
		}
		listener.onSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void dispose() {
		logDebug("Disposing.");
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
		// Without a listener, a later handleActivityResult returns false.
		purchaseListener = null;
	}

	/**
	 * Asks the store for the purchase screen of sku and starts it for requestCode; its result comes
	 * back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseResultListener listener, String extraData) {
		// Throws IllegalStateException while another operation runs. Each failure path below ends
		// the operation before telling the listener, so the listener may start a new one.
		startAsyncOperation("launchPurchaseFlow");
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) {
				endAsyncOperation();
				listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			this.requestCode = requestCode;
			this.purchasingSku = sku;
			this.purchaseListener = listener;
			// The operation stays open until handleActivityResult ends it.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			endAsyncOperation();
			listener.onPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
		} catch (RemoteException e) {
			endAsyncOperation();
			listener.onPurchaseFinished(new IabResult(-1001, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Ends a purchase started by launchPurchaseFlow; false when requestCode is not its request.
	 * A bought purchase is passed to verify() before the listener hears of it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Either another request code, or no purchase is pending: none was launched, it was
		// already handled, or the helper was disposed.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		endAsyncOperation();
		PurchaseResultListener listener = purchaseListener;
		// Cleared before any callback, so each purchase is reported at most once.
		purchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			logDebug("Purchase canceled.");
			listener.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
			return true;
		}
		// A missing RESPONSE_CODE reads as 0, which counts as success.
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (response != 0) {
			listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		if (purchaseData == null || dataSignature == null) {
			listener.onPurchaseFinished(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
			return true;
		}
		// Parsed before verify(), so the listener gets the purchase even when verification fails.
		PurchaseInfo purchase = PurchaseInfo.fromJson(ITEM_TYPE_INAPP, purchaseData, dataSignature);
		VerifyResult verifyResult = verify(purchaseData, dataSignature);
		if (!verifyResult.isVerified()) {
			// verifyResult travels with the result, so the listener can read its errors.
			listener.onPurchaseFinished(new IabResult(-1003, "Signature verification failed for sku " + purchasingSku, verifyResult), purchase);
			return true;
		}
		logDebug("Purchase signature successfully verified.");
		listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
		return true;
	}

	public Inventory queryInventory(List<String> skus) throws PurchaseException {
		// Runs the service call on the caller's thread and opens no async operation.
		return loadInventory(true, skus);
	}

	/**
	 * Loads the inventory on a thread of its own; the listener hears of it on this thread's looper.
	 */
	void queryInventoryAsync(List<String> skus, InventoryListener listener) {
		startAsyncOperation("refresh inventory");
		// The Handler is created here, so it binds to the calling thread's looper. A calling
		// thread without a looper makes Handler() throw.
		new Thread(new InventoryRefreshTask(this, true, skus, new Handler(), listener)).start();
	}

	/**
	 * The store's details of the given products (when querySkuDetails); products the store does not
	 * list are left out.
	 */
	Inventory loadInventory(boolean querySkuDetails, List skuList) throws PurchaseException {
		Inventory inventory = new Inventory();
		// With querySkuDetails false, or no products, the service is not called and the inventory
		// comes back empty.
		if (querySkuDetails && skuList != null && !skuList.isEmpty()) {
			Bundle query = new Bundle();
			// Copied because the bundle needs an ArrayList of strings.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuList));
			try {
				Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
				int response = details.getInt("RESPONSE_CODE");
				if (response != 0) {
					throw new PurchaseException(response, "Error refreshing inventory (querying prices of items).");
				}
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					SkuDetails skuDetails = SkuDetails.fromJson(ITEM_TYPE_INAPP, json);
					logDebug("Got sku details: " + skuDetails);
					inventory.addSkuDetails(skuDetails);
				}
			} catch (RemoteException e) {
				throw new PurchaseException(-1001, "Remote exception while refreshing inventory.", e);
			}
		}
		return inventory;
	}

	void startAsyncOperation(String operation) {
		if (asyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	void endAsyncOperation() {
		logDebug("Ending async operation: " + asyncOperation);
		asyncOperation = null;
	}

	/**
	 * Codes not listed read as "code:Unknown". For example, 2 gives "2:Unknown".
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
			case 0: return "0:OK";
			case 1: return "1:User Canceled";
			case 3: return "3:Billing Unavailable";
			case 4: return "4:Item unavailable";
			case 5: return "5:Developer Error";
			case 6: return "6:Error";
			case 7: return "7:Item Already Owned";
			case 8: return "8:Item not owned";
			case -1001: return "-1001:Remote exception during initialization";
			case -1003: return "-1003:Purchase signature verification failed";
			case -1004: return "-1004:Send intent failed";
			case -1005: return "-1005:User cancelled";
			case -1006: return "-1006:Unknown purchase response";
			case -1008: return "-1008:Unknown error";
			default: return code + ":Unknown";
		}
	}
}
