/*
 * Billing service provider shared as one static instance. It builds purchase buttons through a
 * builder run against the activity, and starts PlayStorePurchaseActivity with the plan, session id
 * and user name as extras. It also formats the app's store URL, resends a saved purchase cookie to
 * the purchase service, and loads product details by setting up an inventory loader for the plans'
 * SKUs.
 */
package com.velbetec.payments.playstore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;
import app.logging.Logger;
import app.util.ContextUtils;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.ProductDetailsListener;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;
import com.velbetec.payments.playstore.PlayStorePurchaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PlaystoreUtils extends BillingServiceProvider {
	
	public static final String 	PURCHASE_PLAN_KEY 	= "PURCHASE_PLAN_KEY";
	public static final String 	LMS_SESSION_ID_KEY 	= "LMS_SESSION_ID";
	public static final String 	USER_NAME_KEY 		= "USER_NAME_KEY";
	
	/**
	 * The listener is handed to the purchase activity through this static field; each doPurchase
	 * call overwrites it, so only the latest purchase's listener is kept.
	 */
	public static PurchaseListener msListener = null;
	
	private static final String TAG = "PlaystoreUtils";

	private static final PlaystoreUtils mInstance = new PlaystoreUtils();
	
	public static PlaystoreUtils getInstance() {
		return mInstance;
	}
	
	@Override
	public View createPurchaseButton(Activity activity, PurchasePlan2 purchasePlan,
			PurchaseListener listener, String lmsSessionId, String userName,
			ViewGroup.LayoutParams layout) {
		final Context context = activity.getApplicationContext();
        PurchaseButtonBuilder builder = new PurchaseButtonBuilder(this, context, layout, purchasePlan, listener, lmsSessionId, userName);
        return (View)builder.runAndWait(activity);
	}

	@Override
	public void doPurchase(Activity activity, PurchasePlan2 purchasePlan,
			PurchaseListener listener, String lmsSessionId, String userName) {
		
		Intent intent = new Intent(activity, PlayStorePurchaseActivity.class);
		msListener = listener;
		
		Logger.debug(TAG, "Starting PlayStorePurchaseActivity with purchase plan: %s", purchasePlan);
		
		// The plan travels in its object-array form, and the purchase activity must read it back
		// under this key.
		intent.putExtra(PURCHASE_PLAN_KEY, purchasePlan.toObjectArray());
		intent.putExtra(LMS_SESSION_ID_KEY, lmsSessionId);
		intent.putExtra(USER_NAME_KEY, userName);
		activity.startActivity(intent);
	}

	@Override
	public String getStoreUrlForApp(Context context) {
		final String app_package = ContextUtils.getPackageName(context);
		String url = context.getString(StringIds.market_store_url_format, app_package);
		return url;
	}
	
	//perform the retry purchase transaction with the received cookie
	@Override
	public boolean retryPurchase(String lmsSessionId, String cookie) {
		boolean ret = true;
		// The cookie must have the form signedData@@signature@@planId, so "d@@s@@42" gives planId
		// 42. A cookie with fewer than three parts, or a non-numeric id, throws here, outside the
		// try.
		String[] cookieParts = cookie.split("@@"); 
		String signedData = cookieParts[0];
		String signature = cookieParts[1];
		Long planId = Long.parseLong(cookieParts[2]);	
		
		try {
			ret = PurchaseService.notifyAndroidMarketPurchaseDone(lmsSessionId,signedData,signature,planId);
		} catch (Exception e) {
			// Any failure from the service is reported as false rather than thrown.
			ret = false;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	@Override
	public void setProductsDetails(final Context context,final ProductDetailsListener listener, PurchasePlan2[] planArray) {
    	final BillingHelper billingHelper = new InventoryLoader(this, context, null);
    	List<String> skuList = new ArrayList<String>();
		for (int i = 0; i < planArray.length; i++) {
			// SKUs are added in plan order, so skuList.get(i) logs the entry just added.
			skuList.add(planArray[i].billerPlanId);
			Logger.info(TAG, "Adding sku: " + skuList.get(i));
		}
		// Nothing is queried here; the setup callback receives the helper, the SKU list and the
		// listener so that it can carry on once setup finishes.
		billingHelper.startSetup(new SkuDetailsCallback(this, billingHelper, skuList, listener));
	}
}
