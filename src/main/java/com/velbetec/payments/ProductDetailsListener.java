/*
 * Callback for BillingServiceProvider.setProductsDetails, handed a map from strings to SkuDetails.
 */
package com.velbetec.payments;

import com.velbetec.payments.playstore.model.SkuDetails;

import java.util.Map;

public interface ProductDetailsListener
{
	void onProductDetailsReceived(Map<String, SkuDetails> skuDetails);
}
