package com.velbetec.payments.playstore.model;

import c.d.b.r;

public class PurchaseInfo {
	public String itemType;
    @c.d.b.a.a_2
    @c.d.b.a.c_2("productId")
    private String productId;

    @c.d.b.a.a_2
    @c.d.b.a.c_2("purchaseToken")
    private String purchaseToken;

    /**
     * Never filled by the parser; set only by fromJson.
     */
    private String signature;
    private String originalJson;

    /**
     * Fields marked for JSON are filled from purchaseData; type, signature and the raw JSON are
     * set after parsing. Synchronized across all callers.
     */
    public static synchronized PurchaseInfo fromJson(String type, String purchaseData, String signature) {
		r gson = new r();
		gson.b();
		PurchaseInfo info = gson.a().a(purchaseData, PurchaseInfo.class);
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
