/*
 * Loads the inventory and reports the outcome through a handler. run asks the billing helper for
 * the inventory and turns a PurchaseException into that exception's result. It then ends the
 * helper's async operation and posts a DeliverResultTask to the handler.
 */
package com.velbetec.payments.playstore.utils;

import android.os.Handler;

import com.velbetec.payments.playstore.exceptions.PurchaseException;
import com.velbetec.payments.playstore.model.IabResult;

import java.util.List;

class InventoryRefreshTask implements Runnable {
	
	final BillingHelper storeHelper;
	final boolean force;
	final List skuList;
	final Handler handler;
	final BillingHelper.InventoryListener listener;

	InventoryRefreshTask(final BillingHelper storeHelper, final boolean force, final List skuList, final Handler handler, final BillingHelper.InventoryListener listener) {
		this.storeHelper = storeHelper;
		this.force = force;
		this.skuList = skuList;
		this.handler = handler;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// The result keeps code 0 unless loading throws, and inventory stays null when it does.
		IabResult result = new IabResult(0, "Inventory refresh successful.");
		
		Inventory inventory = null;
		
		try {
			inventory = this.storeHelper.loadInventory(this.force, this.skuList);
		} catch (PurchaseException e) {
			result = e.getIabResult();
		}
		
		// Reached on both the success and the failure path, always before the result is posted.
		this.storeHelper.endAsyncOperation();
		
		// The listener is called from the handler, not from the thread that ran this task.
		this.handler.post(new DeliverResultTask(this, result, inventory));
	}

}
