/*
 * Holds one purchasable plan, with Gson key names on its fields, and converts it to and from a
 * flat ten-slot Object array. The main constructor splits a comma-separated categories string into
 * Longs, and toObjectArray joins them back with commas in the same slot order the array
 * constructor reads. Status is the only field not declared final.
 */
package billing.plans;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A plan for purchasing.
 */
public class PurchasePlan2 {
	
	@SerializedName("id")
	@Expose
	public final long id;

	@SerializedName("billerPlanId")
	@Expose
	public final String billerPlanId;
	
	@SerializedName("title")
	@Expose
	public final String title;
	
	@SerializedName("price")
	@Expose
	public final BigDecimal price;
	
	@SerializedName("priceCurrency")
	@Expose
	public final String priceCurrency;
	
	/**
	 * This JSON key starts with a capital letter, unlike the other keys.
	 */
	@SerializedName("Description")
	@Expose
	public final String description;
	
	@SerializedName("status")
	@Expose
	public String status;
	
	@SerializedName("imageUrl")
	@Expose
	public final String imageUrl;
	
	@SerializedName("color")
	@Expose
	public final String color;
	
	@SerializedName("categories")
	@Expose
	public final Long[] categories;
	
	private final String ENABLED_STATUS = "enabled";

	/**
	 * Creates a purchase service plan.
	 */
	public PurchasePlan2(long id, String billerPlanId, String title, BigDecimal price,
			String priceCurrency, String description, String imageUrl, String categories, String color, String status ) {
		this.id = id;
		this.billerPlanId = billerPlanId;
		this.title = title;
		this.price = price;
		this.priceCurrency = priceCurrency;
		this.description = description;
		this.status = status;
		this.imageUrl = imageUrl;
		this.color = color;
		
		// categories handling
		
		String[] catArr = TextUtils.isEmpty(categories) ? new String[0] : categories.split(",");
		// Null or empty input gives a zero-length array, and "3,7" gives {3, 7}; a part such as "
		// 7" or an empty part from "3,,7" makes Long.valueOf throw NumberFormatException.
		this.categories = new Long[ catArr.length ];
		
		for ( int i=0; i < catArr.length; ++i ) {
			this.categories[i] = Long.valueOf( catArr[i] );
		}
	}
	
	public PurchasePlan2(Object[] objects)
	{
		// Slots follow toObjectArray order; slot 0 is unboxed from Long, so a null there throws
		// NullPointerException.
		this((Long)objects[0], (String)objects[1], (String)objects[2], (BigDecimal)objects[3], (String)objects[4],
				(String)objects[5], (String)objects[6], (String)objects[7], (String)objects[8], (String)objects[9]);
		
	}
	
	private String joinCategories()
	{
		StringBuilder builder = new StringBuilder();
		
		// Gives "3,7" for {3, 7} and an empty string for no categories.
		for (int i=0; i<categories.length; i++)
		{
			builder.append(categories[i]);
			if (i != categories.length - 1)
				builder.append(",");
		}
		
		return builder.toString();
	}
	
	public boolean isEnabled() {
		// The match is case-sensitive, so "Enabled" returns false.
		return status != null && ENABLED_STATUS.equals(status);
	}

	public boolean hasCategory ( long cat_id ) {
		boolean found = false;
		// Stops at the first match; each Long is unboxed before the comparison, so equal values
		// match.
		for ( int i=0; !found && i<categories.length; ++i ) {
			found = (categories[i] == cat_id ) ;
		}
		return found;
	}
	
	public Object[] toObjectArray()
	{
		String categoriesString = joinCategories();
		return new Object[] { id, billerPlanId, title, price, priceCurrency, description, imageUrl, categoriesString, color , status};
	}

	@Override
	public String toString() {
		// Locale.US keeps the %d digits ASCII whatever the device locale.
		return String.format(Locale.US, "Plan ID %d, Biller Plan ID %s, Name %s, price %s %s",
				id, billerPlanId, title, price, priceCurrency);
	}

}
