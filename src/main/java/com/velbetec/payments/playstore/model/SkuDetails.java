/*
 * Holds one product's listing details parsed from JSON. Gson fills the exposed productId, price
 * and title, and fromJson records the product type and the raw JSON, which toString prints.
 */
package com.velbetec.payments.playstore.model;

import com.google.gson.GsonBuilder;

public class SkuDetails {
    private String type;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("productId")
    private String productId;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("price")
    private String price;
    
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("title")
    private String title;
    
    private String json;

    public static synchronized SkuDetails fromJson(String type, String skuDetails) {
    	GsonBuilder gson = new GsonBuilder();
    	gson.excludeFieldsWithoutExposeAnnotation();
    	SkuDetails details = gson.create().fromJson(skuDetails, SkuDetails.class);
    	details.json = skuDetails;
    	details.type = type;
    	return details;
    }

    public String getPrice() { return price; }
    public String getProductId() { return productId; }

    public String getTitle() {return title; }
    public String toString() { return "SkuDetails:" + json; }
}
