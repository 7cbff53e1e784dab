package com.velbetec.lms.entities;

import c.d.b.a.a_2;
import c.d.b.a.c_2;

import g.a.a.d_2;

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
	@a_2 @c_2("id") @g.a.a.a_2(name="id", required=false) private long mPlanId;

	/**
	 * ID to be used in purchases.
	 */
	@a_2 @c_2("billerPlanId") @g.a.a.a_2(name="billerPlanId", required=false)
	private String mBillerPlanId;
	
	/**
	 * Friendly name of the plan
	 */
	@a_2 @c_2("title") @g.a.a.a_2(name="title", required=false)
	private String mPlanName;
	
	
	/**
	 * Price of the plan
	 */
	@a_2 @c_2("price") @g.a.a.a_2(name="price", required=false)
	private double mPlanPrice;

	/**
	 * Currency of the price
	 */
	@a_2 @c_2("priceCurrency") @g.a.a.a_2(name="priceCurrency", required=false)
	private String mPlanPriceCurrency;
	
	/**
	 * Text description of the plan
	 */
	@a_2 @c_2("Description") @d_2(name="Description", required=false)
	private String mPlanDescription;
	/**
	 * URL of the image to use on the store. Optional
	 */
	@a_2 @c_2("imageUrl") @d_2(name="imageUrl", required=false)
	private String mImageURL;
	/**
	 * Category IDs, in CSV format, to which the plan belongs
	 */
	@d_2(name="categories", required=false)
	private String mCategoriesIdsCSV;
	/**
	 * Indicates the status of the plan.
	 */
	@a_2 @c_2("status") @d_2(name="status", required=false)
	private String mPlanStatus;

	/**
	 * color of the plan for the store.
	 */
	@a_2 @c_2("color") @d_2(name="color", required=false)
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
