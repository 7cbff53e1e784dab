// Stand-in for the Amazon Appstore's Receipt (obfuscated H): item type, purchase token, SKU and subscription period.
package com.amazon.inapp.purchasing;

public final class H {

    private final String itemType;
    private final String purchaseToken;
    private final String sku;
    private final String subscriptionPeriod;

    H(String itemType, String purchaseToken, String sku, String subscriptionPeriod) {
        this.itemType = itemType;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    /** Item type. */
    public String a() {
        return itemType;
    }

    /** Purchase token. */
    public String b() {
        return purchaseToken;
    }

    /** SKU. */
    public String c() {
        return sku;
    }

    /** Subscription period, or null. */
    public String d() {
        return subscriptionPeriod;
    }
}
