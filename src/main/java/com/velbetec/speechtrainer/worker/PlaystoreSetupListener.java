/*
 * Handles the end of billing setup. On success it queries inventory for the worker's sku list,
 * logs each title and passes the detail map to app storage. Whether setup succeeded or not, it
 * then sets setupDone, calls deactivate on the owner and notifies the lock, so the worker's
 * blocked runCycle can return.
 */
package com.velbetec.speechtrainer.worker;

import android.util.Log;

import app.logging.Logger;

import com.velbetec.payments.playstore.exceptions.PurchaseException;
import com.velbetec.payments.playstore.model.IabResult;
import com.velbetec.payments.playstore.model.SkuDetails;
import com.velbetec.payments.playstore.utils.BillingHelper;
import com.velbetec.speechtrainer.TrainerApplication;

import java.util.Map;

class PlaystoreSetupListener implements BillingHelper.SetupListener {

	private static final String SP_ST_TAG_GETSKU = "SP_ST PlaystoreGetProductDetails";

	final PlaystoreProductDetailsWorker worker;
	final Object lock;
	final PlaystoreProductDetailsWorker owner;
	
	PlaystoreSetupListener(PlaystoreProductDetailsWorker worker, Object lock, PlaystoreProductDetailsWorker owner) {
		this.worker = worker;
		this.lock = lock;
		this.owner = owner;
	}
	
	@Override
	public void onSetupFinished(IabResult result) {
		Logger.debug(SP_ST_TAG_GETSKU, "Setup finished.");
		// A failed setup skips the query but still releases the waiting worker below.
		if (result.isSuccess()) {
			Log.d(SP_ST_TAG_GETSKU, "Setup successful.");
			try {
				worker.inventory = worker.billingClient.queryInventory(worker.skus);

				Map<String, SkuDetails> skuDetailsMap = worker.inventory
						.getSkuDetailsMap();
				for (SkuDetails skuDetails : skuDetailsMap.values()) {
					Logger.debug(
							SP_ST_TAG_GETSKU,
							"SkuDetails: title: " + skuDetails.getTitle());
				}
				
				TrainerApplication.getStorage().onProductDetailsReceived(skuDetailsMap);
				
			} catch (PurchaseException exception) {
				Logger.debug(
						SP_ST_TAG_GETSKU,
						"InAppBillingException: "
								+ exception.getMessage());
			}
		}
		
		// Set before the notify so the waiting loop's recheck sees it.
		worker.setupDone = true;
		synchronized (lock) {
			Logger.debug(SP_ST_TAG_GETSKU, "threadJob just before shouldNotRun");
			owner.deactivate();
			lock.notifyAll();
			Logger.debug(SP_ST_TAG_GETSKU, "threadJob after syncObj notified");
		}
	}

}
