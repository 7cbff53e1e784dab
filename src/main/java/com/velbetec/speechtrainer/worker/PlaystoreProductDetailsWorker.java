/*
 * Runs a single billing setup: runCycle creates a PurchaseVerifier, starts its setup with a
 * PlaystoreSetupListener, and blocks until that listener sets setupDone and notifies. The
 * constructor appends a monthly variant of each given name to the same list, and the listener
 * queries that list. Once a cycle has begun, inProgress makes shouldContinue false, and
 * onThreadEnd resets it. The skus, billingClient, inventory and setupDone fields are
 * package-private so the listener can read and write them.
 */
package com.velbetec.speechtrainer.worker;

import android.content.Context;

import app.logging.Logger;

import com.velbetec.payments.playstore.utils.Inventory;
import com.velbetec.payments.playstore.utils.PurchaseVerifier;
import com.velbetec.speechtrainer.StringResourceIds;

import java.util.ArrayList;
import java.util.List;

public class PlaystoreProductDetailsWorker extends WorkerBase {

	private static final String SP_ST_TAG_GETSKU = "SP_ST PlaystoreGetProductDetails";
	
	private Context context;
	private boolean inProgress = false;
	
	List<String> skus = null;
	PurchaseVerifier billingClient;
	Inventory inventory;
	boolean setupDone = false;
	

	public PlaystoreProductDetailsWorker(Context context, List<String> names) {
		super();

		Logger.debug(SP_ST_TAG_GETSKU, String.format("PlaystoreGetProductDetails called"));
		this.context = context;
		this.skus = names;
		
		// Variants are collected first, because appending while iterating by size would never
		// finish.
		List<String> monthlyNames = new ArrayList<String>();
		for (int i = 0; i < this.skus.size(); i++) {
			String item = this.skus.get(i) + context.getString(StringResourceIds.plan_monthly_price_suffix);
			monthlyNames.add(item);
		}
		for (int i = 0; i < monthlyNames.size(); i++) {
			// Appends to the caller's list, e.g. [a, b] becomes [a, b, a+suffix, b+suffix].
			this.skus.add(monthlyNames.get(i));
		}
		
		setupDone = false;
	}

	@Override
	protected String getWorkerName() {
		return "PlaystoreGetProductDetails";
	}

	@Override
	protected void onThreadStart() {
		Logger.debug(SP_ST_TAG_GETSKU, String.format("onThreadStart called"));
	}

	@Override
	protected void onThreadEnd() {
		Logger.debug(SP_ST_TAG_GETSKU, String.format("onThreadEnd called"));
		inProgress = false;
	}

	@Override
	protected boolean shouldContinue() {
		boolean retVal = super.shouldContinue() && !inProgress;
		Logger.debug(SP_ST_TAG_GETSKU, String.format("shouldRun called, return: " + String.valueOf(retVal)));
		return retVal;
	}

	@Override
	protected void runCycle() {

		// A fresh monitor for each cycle, shared only with this cycle's listener.
		final Object syncObj = new Object();
		Logger.debug(SP_ST_TAG_GETSKU, String.format("threadJob called"));

		inProgress = true;
		billingClient = new PurchaseVerifier(context, "", null);

		billingClient.enableDebugLogging(true, SP_ST_TAG_GETSKU);

		// The listener sets setupDone and notifies syncObj when setup finishes.
		billingClient.startSetup(new PlaystoreSetupListener(this, syncObj, this));

		// only finish this thread if setup is confirmed complete
		synchronized (syncObj) {
			// The loop covers a listener that finishes before the wait starts and covers spurious
			// wakeups.
			while (!setupDone) {
				try {
					syncObj.wait();
					Logger.debug(SP_ST_TAG_GETSKU, "threadJob after syncObj.wait");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		Logger.debug(SP_ST_TAG_GETSKU, "threadJob completed");
	}
}
