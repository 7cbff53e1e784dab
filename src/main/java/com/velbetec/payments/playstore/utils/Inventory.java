/*
 * Filled by BillingHelper.loadInventory; getSkuDetailsMap hands out the live map rather than a
 * copy.
 */
package com.velbetec.payments.playstore.utils;

import com.velbetec.payments.playstore.model.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's product details, by product id.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails details) {
		// A repeated product id replaces the earlier entry.
		skuDetailsMap.put(details.getProductId(), details);
	}

	public Map<String, SkuDetails> getSkuDetailsMap() {
		return skuDetailsMap;
	}
}
