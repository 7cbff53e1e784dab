/*
 * Singleton BillingServiceProvider for Android Market. doPurchase hands the plan, session id and
 * user name to MarketBuyingActivity through intent extras and keeps the listener in a static field
 * for that activity to report to. retryPurchase replays saved purchase data to the purchase
 * service, and the purchase button is built through PurchaseButtonTask.
 */
package com.velbetec.payments.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.logging.Logger;
import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseButtonTask;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

public class MarketUtils extends  BillingServiceProvider
{
	private static final String TAG = "MarketUtils";

	public static final String PURCHASE_PLAN_KEY = "PURCHASE_PLAN_KEY";
	public static final String LMS_SESSION_ID_KEY = "LMS_SESSION_ID";
	public static final String USER_NAME_KEY = "USER_NAME_KEY";
	/**
	 * Static and single-valued, so a second doPurchase replaces the listener of the first;
	 * MarketBuyingActivity reports final states here.
	 */
	public static PurchaseListener msListener;
	private static final MarketUtils mInstance = new MarketUtils();
	
	public static MarketUtils getInstance()
	{
		return mInstance;
	}

	@Override
	public View createPurchaseButton(Activity activity, PurchasePlan2 purchasePlan, PurchaseListener listener,
			String lmsSessionId, String userName, ViewGroup.LayoutParams layoutParams) {
		Context myApplicationContext = activity.getApplicationContext();
		
		PurchaseButtonTask helper = new PurchaseButtonTask(this, myApplicationContext, layoutParams,
				purchasePlan, listener, lmsSessionId, userName);
	
		return (View) helper.runAndWait(activity);
	}


	@Override
	public void doPurchase(Activity activity, PurchasePlan2 plan, PurchaseListener listener, String lmsSessionId, String userName) {
		
		Intent intent = new Intent(activity, MarketBuyingActivity.class);
		
		MarketUtils.msListener = listener;
		
		Logger.debug(TAG,
				"Starting MarketBuyingActivity with purchase plan: %s", plan);
		
		// The plan travels as the Object[] from toObjectArray, and the activity rebuilds it with
		// the PurchasePlan2 constructor.
		intent.putExtra(MarketUtils.PURCHASE_PLAN_KEY, plan.toObjectArray());
		intent.putExtra(MarketUtils.LMS_SESSION_ID_KEY, lmsSessionId);
		intent.putExtra(MarketUtils.USER_NAME_KEY, userName);
		activity.startActivity(intent);
	}


	@Override
	public String getStoreUrlForApp(Context ctx) {
		return ctx.getString(StringIds.market_store_url_format, ctx.getPackageName());
	}


	@Override
	public boolean retryPurchase(String token, String purchaseData) {
		// Expects three "@@"-separated parts: session id, user name and a numeric plan id. For
		// example, "s1@@ann@@42" gives plan id 42. Fewer parts or a non-numeric third part throws
		// here, before the try, so that exception reaches the caller.
		final String[] purchaseDataParts = purchaseData.split("@@");
		final String lmsSessionId = purchaseDataParts[0];
		final String userName = purchaseDataParts[1];
		final long signedPlanId = Long.parseLong(purchaseDataParts[2]);
		try {
			PurchaseService.notifyAndroidMarketPurchaseDone(token, lmsSessionId,
					userName, signedPlanId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
}
