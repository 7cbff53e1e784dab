package com.velbetec.payments.playstore.utils;

import app.logging.Logger;

import com.velbetec.payments.ProductDetailsListener;
import com.velbetec.payments.playstore.model.IabResult;

import java.util.List;

/**
 * Once the billing service is set up, loads the details of the plans' products and hands them to
 * the listener; the helper is released afterwards, whatever the outcome.
 */
class SkuDetailsCallback implements BillingHelper.SetupListener, BillingHelper.InventoryListener {
	private static final String TAG = "PlaystoreUtils";

	final PlaystoreUtils provider;
	final BillingHelper billingHelper;
	final List<String> skuList;
	final ProductDetailsListener listener;

	SkuDetailsCallback(PlaystoreUtils provider, BillingHelper billingHelper, List<String> skuList, ProductDetailsListener listener) {
		this.provider = provider;
		this.billingHelper = billingHelper;
		this.skuList = skuList;
		this.listener = listener;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			// This object is also the inventory listener, so onInventoryLoaded finishes the query.
			billingHelper.queryInventoryAsync(skuList, this);
		} else {
			Logger.error(TAG, "Billing setup failed: " + result);
			// On a failed setup the product listener is never called.
			billingHelper.dispose();
		}
	}

	@Override
	public void onInventoryLoaded(IabResult result, Inventory inventory) {
		if (result.isSuccess()) {
			// The listener hears only of success; a failed query is just logged.
			listener.onProductDetailsReceived(inventory.getSkuDetailsMap());
		} else {
			Logger.error(TAG, "Product details query failed: " + result);
		}
		// Disposed on both paths, so another query needs a new setup.
		billingHelper.dispose();
	}
}
