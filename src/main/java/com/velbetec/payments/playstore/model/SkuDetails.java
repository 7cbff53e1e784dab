package com.velbetec.payments.playstore.model;

import c.d.b.r;

public class SkuDetails {
    private String type;

    @c.d.b.a.a_2
    @c.d.b.a.c_2("productId")
    private String productId;

    @c.d.b.a.a_2
    @c.d.b.a.c_2("price")
    private String price;
    
    @c.d.b.a.a_2
    @c.d.b.a.c_2("title")
    private String title;
    
    private String json;

    /**
     * Only productId, price and title come from the JSON; type and the raw string are set
     * afterwards, and the raw string is what toString prints.
     */
    public static synchronized SkuDetails fromJson(String type, String skuDetails) {
    	r gson = new r();
    	gson.b();
    	SkuDetails details = gson.a().a(skuDetails, SkuDetails.class);
    	details.json = skuDetails;
    	details.type = type;
    	return details;
    }

    public String getPrice() { return price; }
    public String getProductId() { return productId; }

    public String getTitle() {return title; }
    public String toString() { return "SkuDetails:" + json; }
}
