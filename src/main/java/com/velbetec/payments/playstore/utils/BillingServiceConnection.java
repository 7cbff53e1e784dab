/*
 * Created by BillingHelper.startSetup for each bind, it keeps that call's setup listener so the
 * connect callback can pass it, together with the binder turned into the service interface, to
 * onServiceBound.
 */
package com.velbetec.payments.playstore.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Hands the bound billing service to the helper, which then finishes the setup.
 */
class BillingServiceConnection implements ServiceConnection {
	final BillingHelper helper;
	final BillingHelper.SetupListener listener;

	BillingServiceConnection(BillingHelper helper, BillingHelper.SetupListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		helper.onServiceBound(IInAppBillingService.Stub.asInterface(binder), listener);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.logDebug("Billing service disconnected.");
		// A disconnect tells no listener; it only drops the helper's service reference.
		helper.service = null;
	}
}
