/*
 * Provider base that reports isDummy as true, offers no purchase button and starts no purchase.
 * Subclasses must supply showBuyMessage.
 */
package com.velbetec.payments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import billing.plans.PurchasePlan2;

public abstract class DummyBillingServiceProvider extends BillingServiceProvider
{
	
	@Override
	public boolean retryPurchase(String uniquepPurchaseId,
			String planGroupId)
	{
		return false;
	}

	@Override
	public abstract void showBuyMessage(Activity parentActivity);
	
	@Override
	public boolean isDummy()
	{
		return true;
	}

	/**
	 * Returns null instead of running PurchaseButtonTask, so no spinner is created and callers
	 * must handle a missing button.
	 */
	@Override
	public View createPurchaseButton(Activity parentActivity,
			PurchasePlan2 product,
			PurchaseListener listener,
			String uniquepPurchaseId,
			String planGroupId,
			ViewGroup.LayoutParams layoutParams)
	{
		return null;
	}

	/**
	 * Does nothing, so the listener never gets a callback.
	 */
	@Override
	public void doPurchase(Activity parentActivity,
			PurchasePlan2 product,
			PurchaseListener listener,
			String uniquepPurchaseId,
			String planGroupId)
	{		
	}
}
