package com.velbetec.lms.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;

import java.util.Locale;

/**
 * Entity holding one purchasable plan. Every field is optional when read, so a missing element
 * leaves a number at 0 and a string at null.
 */
public class PurchasePlan
{
	/**
	 * Internal system plan ID
	 */
	@Expose @SerializedName("id") @org.simpleframework.xml.Attribute(name="id", required=false) private long mPlanId;

	/**
	 * ID to be used in purchases.
	 */
	@Expose @SerializedName("billerPlanId") @org.simpleframework.xml.Attribute(name="billerPlanId", required=false)
	private String mBillerPlanId;
	
	/**
	 * Friendly name of the plan
	 */
	@Expose @SerializedName("title") @org.simpleframework.xml.Attribute(name="title", required=false)
	private String mPlanName;
	
	
	/**
	 * Price of the plan
	 */
	@Expose @SerializedName("price") @org.simpleframework.xml.Attribute(name="price", required=false)
	private double mPlanPrice;

	/**
	 * Currency of the price
	 */
	@Expose @SerializedName("priceCurrency") @org.simpleframework.xml.Attribute(name="priceCurrency", required=false)
	private String mPlanPriceCurrency;
	
	/**
	 * Text description of the plan
	 */
	@Expose @SerializedName("Description") @Element(name="Description", required=false)
	private String mPlanDescription;
	/**
	 * URL of the image to use on the store. Optional
	 */
	@Expose @SerializedName("imageUrl") @Element(name="imageUrl", required=false)
	private String mImageURL;
	/**
	 * Category IDs, in CSV format, to which the plan belongs
	 */
	@Element(name="categories", required=false)
	private String mCategoriesIdsCSV;
	/**
	 * Indicates the status of the plan.
	 */
	@Expose @SerializedName("status") @Element(name="status", required=false)
	private String mPlanStatus;

	/**
	 * color of the plan for the store.
	 */
	@Expose @SerializedName("color") @Element(name="color", required=false)
	private String mBgColor;
	/**
	 * Only the id, biller id, name, price and currency are printed. Locale.US keeps the output the
	 * same on every device locale.
	 */
	@Override
	public String toString()
	{
		
		// The price is a double formatted with %s, so 9.9 prints as "9.9" and not "9.90". Null
		// strings print as "null".
		return String.format(Locale.US,"Plan ID %d, Biller Plan ID %s, Name %s, price %s %s",
			mPlanId, mBillerPlanId, mPlanName, mPlanPrice,mPlanPriceCurrency);
	}
	
}
