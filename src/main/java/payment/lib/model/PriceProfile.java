/*
 * Serializable bean for one price point's billing and display fields, filled through setters. Only
 * scaleCredits and formatCreditsDisplay compute anything: scaleCredits parses creditsAmount as an
 * integer, multiplies it by creditsMultiplier and floors the result. formatCreditsDisplay then
 * puts that scaled number in place of the first occurrence of the raw amount inside
 * creditsDisplay. Both return the unscaled values when scaling is turned off.
 */
package payment.lib.model;

import java.io.Serializable;

import mobilepay.lib.Config;
import mobilepay.lib.Flags;

public final class PriceProfile implements Serializable
{
	private String amount;
	private String code;
	private String productName;
	private String creditsAmount;
	private String creditsDisplay;
	private String creditsName;
	private String currency;
	private String display;
	private String keyword;
	private String optInKeyword;
	private String optInMtPattern;
	private String optInShortcode;
	private String shortcode;
	private String creditsNumberFormat;
	private String billingKeyword;
	private String productId;
	private String creditsPattern;
	private String id;
	private String operator;
	
	/**
	 * Defaults to on; when off, scaleCredits returns creditsAmount and formatCreditsDisplay
	 * returns creditsDisplay untouched.
	 */
	private boolean scalingEnabled = true;
	
	private boolean vatIncluded;
	private boolean recurring;

	/**
	 * Defaults to 1.0, so an integer amount scales to itself until a multiplier is set.
	 */
	private double creditsMultiplier = 1.0;

	public final void setId(String id)
	{
		this.id = id;
	}

	public final void setOperator(String operator)
	{
		this.operator = operator;
	}

	public final String getAmount()
	{
		return amount;
	}

	public final void setCreditsMultiplier(double creditsMultiplier)
	{
		this.creditsMultiplier = creditsMultiplier;
	}
	
	public final void setAmount (String amount)
	{
		this.amount = amount;
	}
	
	public final void setVatIncluded (boolean vatIncluded)
	{
		this.vatIncluded = vatIncluded;
	}
	
	public final String getCurrency()
	{
		return currency;
	}
	
	public final void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public final void setRecurring (boolean recurring)
	{
		this.recurring = recurring;
	}
	
	public final String getCode()
	{
		return code;
	}

	public final void setCode (String code)
	{
		this.code = code;
	}
	
	public final void setScalingEnabled (boolean scalingEnabled)
	{
		this.scalingEnabled = scalingEnabled;
	}
	
	public final void setDisplay (String display)
	{
		this.display = display;
	}

	public final boolean isVatIncluded()
	{
		return vatIncluded;
	}

	public final String getDisplay()
	{
		return display;
	}

	public final void setProductName (String productName)
	{
		this.productName = productName;
	}
	
	public final String getProductName()
	{
		return productName;
	}

	public final void setShortcode (String shortcode)
	{
		this.shortcode = shortcode;
	}
	
	public final String getShortcode()
	{
		return shortcode;
	}

	public final void setKeyword (String keyword)
	{
		this.keyword = keyword;
	}

	public final String getKeyword()
	{
		return keyword;
	}
    
    public final void setCreditsAmount (String creditsAmount)
	{
	    this.creditsAmount = creditsAmount;
	}

    public final String getCreditsName()
    {
        return creditsName;
    }

    public final void setCreditsName(String creditsName)
    {
        this.creditsName = creditsName;
    }

    public final String getOptInShortcode()
    {
	    return this.optInShortcode;    
    }

    public final void setCreditsDisplay(String creditsDisplay)
    {
        this.creditsDisplay = creditsDisplay;
    }

    public final String getOptInKeyword()
    {
	    return this.optInKeyword;    
    }

	public final void setOptInShortcode(String optInShortcode)
	{
		this.optInShortcode = optInShortcode;
	}

	public final String getOptInMtPattern()
	{
	    return this.optInMtPattern;
	}

	public final void setOptInKeyword(String optInKeyword)
	{
		this.optInKeyword = optInKeyword;
	}

	public final void setOptInMtPattern(String optInMtPattern)
	{
		this.optInMtPattern = optInMtPattern;
	}

    public final boolean isRecurring()
    {
        return recurring;
    }

	public final String getCreditsNumberFormat()
    {
        return creditsNumberFormat;
    }

    public final void setCreditsNumberFormat(String creditsNumberFormat)
    {
        this.creditsNumberFormat = creditsNumberFormat;
    }

	public final String getBillingKeyword()
	{
	   return this.billingKeyword;
	}
	
	public final void setBillingKeyword(String billingKeyword)
	{
	   this.billingKeyword = billingKeyword;  
	}
	
	public final String getProductId()
	{
	    return this.productId;
	}
	
	public final void setProductId(String productId)
	{
	    this.productId = productId;  
	}
	
	public final String getCreditsPattern()
	{
	    return this.creditsPattern;
	}
	
	public final void setCreditsPattern(String creditsPattern)
	{
	    this.creditsPattern = creditsPattern;  
	}
	
    public final double getCreditsMultiplier(){
        return creditsMultiplier;
    }

    public final boolean isScalingEnabled()
	{
		return scalingEnabled;
	}
    
    /**
     * Skips scaling when it is disabled or no amount is set, e.g. creditsAmount null gives
     * creditsDisplay as stored.
     */
    public final String formatCreditsDisplay(){
        if (!isScalingEnabled() || creditsAmount == null)
            return creditsDisplay;
        
        String creditsStr = scaleCredits();
        if (creditsStr == null)
            return creditsDisplay;
        
        // replaceFirst treats creditsAmount as a regular expression, which for plain digits
        // matches literally; e.g. display "100 coins", amount "100", multiplier 1.5 gives "150
        // coins". If the amount does not occur in the display, the display comes back unchanged.
        return creditsDisplay.replaceFirst(creditsAmount, creditsStr);
    }
	
	@Override
	public final String toString() {
		// Only some fields are included; id, operator, multiplier, recurring, scaling and the
		// credits format and pattern fields are left out.
		return "Price [amount=" + amount + ", code=" + code + ", productName=" + productName
				+ ", creditsAmount=" + creditsAmount + ", creditsDisplay=" + creditsDisplay
				+ ", creditsName=" + creditsName + ", currency=" + currency + ", display="
				+ display + ", keyword=" + keyword 
            + ", optInKeyword=" + optInKeyword + ", optInMtPattern=" + optInMtPattern 
            + ", optInShortcode=" + optInShortcode + ", shortcode="
				+ shortcode + ", vatIncluded=" + vatIncluded + "]";
	}

	/**
	 * Example: amount "7" with multiplier 1.5 gives 10.5, floored to "10". A non-integer amount
	 * such as "7.5", or null, makes parseInt throw NumberFormatException and returns the amount
	 * unchanged.
	 */
	public final String scaleCredits(){
        if (!isScalingEnabled() )
            return creditsAmount;
        
        int creditsInt;
        double cmult;
        try{
            creditsInt = Integer.parseInt(creditsAmount);
            cmult = getCreditsMultiplier();
        }catch(NumberFormatException nfe){
            Flags flags = Config.flags;
            return creditsAmount;
        }
        
        // The int is widened to double, so the product cannot overflow an int; the later (int)
        // cast clamps results beyond int range to Integer.MAX_VALUE or MIN_VALUE.
        double creditsScaled = creditsInt*cmult;
        try{
            // floor rounds toward negative infinity, so -7 with multiplier 1.5 gives -10.5 and
            // then "-11".
            return Integer.toString((int)Math.floor(creditsScaled));
        }catch (NumberFormatException e){
            Flags flags = Config.flags;
            return creditsAmount;
        }
    }
}
