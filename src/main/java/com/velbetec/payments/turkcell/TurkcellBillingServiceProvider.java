/*
 * Sells plans through AssetPurchaser and confirms them with the billing backend. The singleton
 * keeps the activity, listener, session id and plan from the latest createPurchaseButton or
 * doPurchase call. AssetPurchaser reports back through the ResultCallback methods: success starts
 * a PurchaseVerifyTask that reads those fields, and error or cancel report a cancel to the
 * listener.
 */
package com.velbetec.payments.turkcell;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.callback.ResultCallback;
import app.error.ServiceException;
import app.iap.ui.AssetPurchaser;
import app.logging.Logger;
import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

public class TurkcellBillingServiceProvider extends BillingServiceProvider implements ResultCallback
{
	private static final String TAG = "SP_Turkcell";

	private static final TurkcellBillingServiceProvider mInstance = new TurkcellBillingServiceProvider();

	PurchaseListener mBuyListener;
	String mSessionId;
	PurchasePlan2 mPlan;
	Activity mActivity;
	
	public static TurkcellBillingServiceProvider getInstance()
	{
		return mInstance;
	}

	
	@Override
	public boolean retryPurchase(String sessionId, String planDetails)
	{
		// planDetails takes the form saved by PurchaseVerifyTask, so "X@@42" gives biller X and
		// plan 42. Parsing sits outside the try, so a string without "@@" or with a non-numeric
		// plan part throws to the caller.
		String[] split = planDetails.split("@@");
		String billerId = split[0];
		long planId = Long.parseLong(split[1]);
		
		try
		{
			// Any exception from the notify call yields false.
			return PurchaseService.notifyPaymentDone(sessionId, billerId, planId, "");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public View createPurchaseButton(Activity i_Activity, PurchasePlan2 i_Plan, PurchaseListener i_Listener,
			String i_SessionID, String i_Label, ViewGroup.LayoutParams i_LayoutParams)
	{
		mActivity = i_Activity;
		mBuyListener = i_Listener;
		mSessionId = i_SessionID;
		mPlan = i_Plan;
		
		// runAndWait hands back the Button made by PurchaseButtonBuilder. Its click calls
		// doPurchase, which sets these same fields again.
		View ret = (View) new PurchaseButtonBuilder(this, i_Activity.getApplicationContext(), i_LayoutParams, i_Plan, i_Listener, i_SessionID, i_Label).runAndWait(i_Activity);
		
		return ret;
	}
	
	@Override
	public void doPurchase(Activity i_Activity, final PurchasePlan2 i_Plan, PurchaseListener i_Listener, final String i_SessionID, String origin)
	{
		mActivity = i_Activity;
		mBuyListener = i_Listener;
		mSessionId = i_SessionID;
		mPlan = i_Plan;
		try
		{
			AssetPurchaser pr = AssetPurchaser.getInstance();

			// Failures here are only logged, and the listener gets no callback for them.
			pr.startPurchase(pr.getAssetInfo(i_Activity.getString(StringIds.turkcell_application_id), i_Plan.billerPlanId), i_Activity, this);	
		} 
		catch (ServiceException e)
		{
			Logger.logException(TAG, e);
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void success()
	{
		verifyPayment();
	}

	@Override
	public void error(String message)
	{
		Logger.error(TAG, "Turkcell Purchase failed: " + message);
		mBuyListener.onCancelled();
	}

	@Override
	public void cancel()
	{
		Logger.info(TAG, "Turkcell Purchase canceled.");
		mBuyListener.onCancelled();
	}

	public void verifyPayment()
	{
		new PurchaseVerifyTask(this, mActivity).execute();
	}
}
