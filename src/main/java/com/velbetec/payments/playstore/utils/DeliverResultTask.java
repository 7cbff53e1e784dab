/*
 * Carries the outcome of one inventory refresh, a result and a possibly null inventory, and hands
 * both to the owning refresh task's listener once that task posts it to its handler.
 */
package com.velbetec.payments.playstore.utils;

import com.velbetec.payments.playstore.model.IabResult;

class DeliverResultTask implements Runnable {
	
	final IabResult result;
	final Inventory inventory;
	final InventoryRefreshTask owner;

	DeliverResultTask(final InventoryRefreshTask owner, final IabResult result, final Inventory inventory) {
		this.owner = owner;
		this.result = result;
		this.inventory = inventory;
	}
	
	@Override
	public void run() {
		this.owner.listener.onInventoryLoaded(this.result, this.inventory);
	}
}
