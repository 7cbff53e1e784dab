/*
 * Binds one Plan element of a purchase-plan response. Id, price, currency, title and biller plan
 * id come from attributes and the rest from child elements. Every one is optional, so a missing
 * value stays null, or 0 for the id. PurchasePlan keys plans by getId.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.math.BigDecimal;

@Root(name = "Plan")
public class Plan implements Serializable {
	
	private static final String TAG = Plan.class.getSimpleName();

	
	private static final long serialVersionUID = 6744623585570304417L;

	@Attribute(name = "id", required = false)
	private long mId;

	/**
	 * Kept as text; getBigDecimalPrice converts it to a number.
	 */
	@Attribute(name = "price", required = false)
	private String mPrice;
	
	@Attribute(name = "priceCurrency", required = false)
	private String mPriceCurrency;

	@Element(name = "imageUrl", required = false)
	private String mImageUrl;

	@Element(name = "Description", required = false)
	private String mDescription;
	
	@Element(name = "status", required = false)
	private String mStatus;

	@Attribute(name = "title", required = false)
	private String mTitle;
	
	@Attribute(name = "billerPlanId", required = false)
	private String mBillerPlanId;
	
	@Element(name = "categories", required = false)
	private String mCategories;
	
	@Element(name = "field_bg_color", required = false)
	private String mFieldBgColor;
	
	@Element(name = "field_pp_bg_url", required = false)
	private String mFieldPPBgUrl;
	
	/**
	 * Holds the last value computed by getBigDecimalPrice; it is not read from the XML.
	 */
	private BigDecimal mBigDecimalPrice ;
	
	/**
	 * Parses mPrice again on every call. "9.99" gives 9.99, while a missing price or non-numeric
	 * text such as "free" throws inside the try and gives 0.
	 */
	public BigDecimal getBigDecimalPrice(){
		try {
		 mBigDecimalPrice = new BigDecimal(mPrice);
		}catch(Exception e) {
			mBigDecimalPrice = new BigDecimal(0);
		}
		return mBigDecimalPrice;
	}

	public String getBillerPlanId() {
		return mBillerPlanId;
	}

	public String getCategories() {
		return mCategories;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getFieldBgColor() {
		return mFieldBgColor;
	}

	public String getFieldPPBgUrl() {
		return mFieldPPBgUrl;
	}


	public long getId() {
		return mId;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrency() {
		return mPriceCurrency;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getTitle() {
		return mTitle;
	}
}
