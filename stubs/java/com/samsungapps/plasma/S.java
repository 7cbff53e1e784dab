// Stand-in for Samsung Apps' Plasma purchased item information (obfuscated S): item name, item id and payment id.
package com.samsungapps.plasma;

public class S {

    private final String itemId;
    private final String itemName;
    private final String paymentId;

    S(String itemId, String itemName, String paymentId) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.paymentId = paymentId;
    }

    /** Item id. */
    public String c() {
        return itemId;
    }

    /** Item name. */
    public String d() {
        return itemName;
    }

    /** Payment id. */
    public String f() {
        return paymentId;
    }
}
