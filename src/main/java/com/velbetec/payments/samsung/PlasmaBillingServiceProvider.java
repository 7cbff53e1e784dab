/*
 * Runs purchases through the Samsung Plasma billing library from one shared provider instance,
 * which receives that library's callbacks through interface J. doPurchase is called directly or
 * from the button built by createPurchaseButton. It records the listener, session, plan and a
 * fresh transaction ID in fields, then passes the transaction ID and biller plan ID to a new item
 * manager. onPurchaseItemFinished ignores callbacks for other transaction IDs, reports a non-zero
 * status as a cancellation, and otherwise hands the result to VerifyPurchaseTask, which reads the
 * session, plan, ticket and spinner from this object. retryPurchase replays a verification saved
 * by that task.
 */
package com.velbetec.payments.samsung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.logging.Logger;
import app.ui.DialogUtils;
import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;

import com.samsungapps.plasma.I;
import com.samsungapps.plasma.J;
import com.samsungapps.plasma.Q;
import com.samsungapps.plasma.S;
import com.samsungapps.plasma.l;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

import java.util.ArrayList;


public class PlasmaBillingServiceProvider extends BillingServiceProvider implements J {
	private static final String TAG = "SP_Plasma";
	/**
	 * Guards the read, increment and write of the stored transaction counter shared by all
	 * callers.
	 */
	private static final Object mTransactionIdMonitor = new Object(); 	
	private static final PlasmaBillingServiceProvider mInstance = new PlasmaBillingServiceProvider();
	
	/**
	 * Per-purchase state, overwritten by each createPurchaseButton or doPurchase call, so only one
	 * purchase is tracked at a time.
	 */
	String mSessionId;
	ProgressDialog mSpinner;
	PurchaseListener mBuyListener;
	PurchasePlan2 mPlan;	
	private int mTransactionId;

	/**
	 * Set by onPurchaseItemInitialized and read by VerifyPurchaseTask when it notifies the server.
	 */
	Q ticket;
	private Context mCtx;

	public static PlasmaBillingServiceProvider getInstance() {
		return mInstance;
	}

	private void determineIfSandbox(Context ctx, I itemMgr) {
		// The stored sandbox preference is passed on as 1 for true and 0 for false.
		boolean doSandbox = BillingServiceProvider.getUseSandboxPreferenceValue(ctx);
		Logger.debug(TAG, "Use Plasma sandbox = " + doSandbox + ".");
		itemMgr.a(doSandbox ? 1 : 0);
	}



	/**
	 * Returns the stored counter value and stores the next one, so on a fresh install the first
	 * call returns 0 and the next returns 1. commit writes synchronously before the lock is
	 * released.
	 */
	private int getUniqueTransactionId() {
		String key = mCtx.getResources().getString(StringIds.samsung_transaction_id_key);
		synchronized (mTransactionIdMonitor) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
			int currentId = pref.getInt(key, 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(key, (currentId+1));
			editor.commit();
			return currentId;
		}
	}

	private void printReceipt(S purchase) {
		Logger.verbose(TAG, String.format("Plasma purchase complete: ItemName: %s ItemID: %s PaymentID: %s", 
				purchase.d(), purchase.c(), purchase.f()));
	}

	/**
	 * Stores the purchase state, assigns a new transaction ID and builds the
	 * purchase button on the UI thread of the owning activity.
	 */
	@Override
	public View createPurchaseButton(Activity owner, PurchasePlan2 plan, PurchaseListener listener, String sessionId, String extraData, ViewGroup.LayoutParams newParams) {
		Context context = owner.getApplicationContext();
		mBuyListener = listener;
		mCtx = context;
		// A click on the returned button calls doPurchase, which takes another transaction ID, so
		// callbacks are matched against the latest one.
		mTransactionId = getUniqueTransactionId();
		mSessionId = sessionId;
		mPlan = plan;
		// The Button built in PurchaseButton.computeOnUiThread comes back as an Object and is cast
		// to View.
		return (View) new PurchaseButton(this, context, newParams, plan, listener, sessionId, extraData).runAndWait(owner);
	}

	@Override
	public void doPurchase(Activity owner, PurchasePlan2 plan, PurchaseListener listener,
			String sessionId, String extraData) {		
		mBuyListener = listener;
		mCtx = owner.getApplicationContext();
		mTransactionId = getUniqueTransactionId();
		mSessionId = sessionId;
		mPlan = plan;
		// The spinner is shown later by verifyPayment, once the purchase has finished.
		mSpinner = DialogUtils.createProgressDialog(0, owner, "", owner.getText(StringIds.purchase_spinner_text));
		String strItmGrpID = owner.getResources().getString(StringIds.samsung_item_group_id);
		I itemMgr = new I(strItmGrpID, owner);
		// This provider is registered as the callback receiver before the sandbox flag and the
		// purchase request are passed on.
		itemMgr.a(this);
		determineIfSandbox(owner, itemMgr);
		itemMgr.a(mTransactionId, plan.billerPlanId);
	}



	@Override
	public String getStoreUrlForApp(Context context) {
		return context.getString(StringIds.samsung_store_url_format, context.getPackageName());
	}

	@Override
	public void onItemInformationListReceived(int transId, int status,
			ArrayList<l> itemList) {}


	@Override
	public void onPurchaseItemFinished(int transId, int status, S purchase) {
		// Results for older or foreign transactions are dropped, so a stale callback cannot
		// complete the current listener.
		if (transId != mTransactionId) {
			Logger.warning(TAG, "Current transaction ID is %s but received %s.", mTransactionId, transId);
			return;
		}
		if (status != 0) {
			Logger.info(TAG, "Purchase unsuccessful - status "+status);
			mBuyListener.onCancelled();
		} else {
			verifyPayment(transId, purchase);
		}
	}

	public void verifyPayment(int transId, S purchase) {
		printReceipt(purchase);
		
		// The spinner stays up until VerifyPurchaseTask dismisses it.
		mSpinner.show();
		Context ctx = this.mCtx;
		VerifyPurchaseTask autoTask = new VerifyPurchaseTask(this, ctx, purchase);
		autoTask.execute();
	}

	@Override
	public void onPurchaseItemInitialized(int transId, int status, Q q){
		ticket = q;
	} 

	@Override
	public void onPurchasedItemInformationListReceived(int transId, int status,
			ArrayList<S> purchaseList) {}

	@Override
	public boolean retryPurchase(String sessionId, String errorData) {
		// errorData holds the fields saved by VerifyPurchaseTask, separated by "@@"
		String[] errorStrings = errorData.split("@@");
		// The indexes follow the field order written by VerifyPurchaseTask: payment ID, plan ID,
		// the param2 string, then the value from ticket.d().
		String paymentId = errorStrings[0];
		long plasmaPlanId = Long.parseLong(errorStrings[1]);
		String param2 = errorStrings[2];
		String param3 = errorStrings[3];

		// Any failure in the server call is reported as false instead of being thrown.
		try {
			return PurchaseService.notifySamsungPurchaseDone(sessionId, paymentId, plasmaPlanId, param2, param3);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
