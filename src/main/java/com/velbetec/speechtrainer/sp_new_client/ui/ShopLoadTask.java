package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.AsyncTask;

import app.common.billing.plans.PurchasePlan;
import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Loads purchase plans off the main thread, then fills the list and checks the session timeout on
 * the UI thread.
 */
class ShopLoadTask extends AsyncTask<Void, PurchasePlan[], PurchasePlan[]> {
	final SpShopUiActivity activity;

	ShopLoadTask(SpShopUiActivity activity) {
		super();
		this.activity = activity;
	}

	@Override 
	protected void onPostExecute(PurchasePlan[] purchasePlans) {
		// Products are stored before the adapter is built.
		this.activity.products = purchasePlans;
		this.activity.productsList.setAdapter(this.activity.createCategoryAdapter(purchasePlans));
		this.activity.checkSessionTimeout();
	}

	@Override 
	protected PurchasePlan[] doInBackground(Void[] params) {
		return TrainerApplication.getStorage().loadPurchasePlans(this.activity.getApplicationContext());
	}
}
