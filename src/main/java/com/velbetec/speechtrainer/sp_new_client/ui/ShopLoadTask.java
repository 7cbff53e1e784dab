package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.AsyncTask;

import billing.plans.PurchasePlan2;
import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Loads purchase plans off the main thread, then fills the list and sets its item click listener on
 * the UI thread.
 */
class ShopLoadTask extends AsyncTask<Void, PurchasePlan2[], PurchasePlan2[]> {
	final SpShopUiActivity activity;

	ShopLoadTask(SpShopUiActivity activity) {
		super();
		this.activity = activity;
	}

	@Override 
	protected void onPostExecute(PurchasePlan2[] purchasePlans) {
		// Products are stored before the adapter is built.
		this.activity.products = purchasePlans;
		this.activity.productsList.setAdapter(this.activity.createCategoryAdapter(purchasePlans));
		this.activity.initListClickListener();
	}

	@Override 
	protected PurchasePlan2[] doInBackground(Void[] params) {
		return TrainerApplication.getStorage().getPurchasePlans(this.activity.getApplicationContext());
	}
}
