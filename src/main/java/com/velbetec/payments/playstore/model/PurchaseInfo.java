/*
 * Holds one purchase parsed from its JSON. Gson fills only the fields marked @Expose, productId
 * and purchaseToken, while fromJson sets the item type, the signature and the raw JSON text.
 */
package com.velbetec.payments.playstore.model;

import com.google.gson.GsonBuilder;

public class PurchaseInfo {
	public String itemType;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("productId")
    private String productId;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("purchaseToken")
    private String purchaseToken;

    private String signature;
    private String originalJson;

    /**
     * Keeping the raw JSON lets toString print exactly what arrived. If Gson yields null, the
     * assignments below throw NullPointerException.
     */
    public static synchronized PurchaseInfo fromJson(String type, String purchaseData, String signature) {
		GsonBuilder gson = new GsonBuilder();
		gson.excludeFieldsWithoutExposeAnnotation();
		PurchaseInfo info = gson.create().fromJson(purchaseData, PurchaseInfo.class);
		info.itemType = type;
		info.signature = signature;
		info.originalJson = purchaseData;
		return info;
	}
	public String getItemType() { return itemType; }
	public String getProductId() { return productId; }

	public String getPurchaseToken() { return purchaseToken; }

	public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
