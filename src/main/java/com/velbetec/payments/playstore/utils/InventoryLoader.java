package com.velbetec.payments.playstore.utils;

import android.content.Context;

/**
 * The provider's helper for reading product details; it buys nothing, so no purchase passes its
 * verify().
 */
class InventoryLoader extends BillingHelper {
	final PlaystoreUtils provider;

	InventoryLoader(PlaystoreUtils provider, Context context, String publicKey) {
		super(context, publicKey);
		this.provider = provider;
	}

	@Override
	public VerifyResult verify(String purchaseData, String dataSignature) {
		// A new VerifyResult is unverified, so a purchase through this helper always ends with
		// -1003.
		return new VerifyResult();
	}
}
