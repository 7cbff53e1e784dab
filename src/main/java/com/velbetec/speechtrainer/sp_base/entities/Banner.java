/*
 * Maps a banner XML element to a related category id, a weight and up to four optional state
 * children, and picks one of those states by a CategoryState value. BannerListMetadata keys
 * banners by the category id read here.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import com.velbetec.speechtrainer.sp_base.entities.state.CategoryState;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(name = "banner")
public class Banner implements Serializable {
	private static final String TAG = Banner.class.getSimpleName();

	private static final long serialVersionUID = 6699008566646218436L;

	@Attribute(name= "Id", required = false)
	private long mId;

	@Element(name= "open", required = false)
	private OpenState mOpenState;

	@Element(name= "closed", required = false)
	private ClosedState mClosedState;

	@Element(name= "shop", required = false)
	private ShopState mShopState;

	@Element(name= "offering", required = false)
	private OfferingState mOfferingState;
	
	@Attribute(name = "weight", required = false)
	private int mWeight;
	
	/**
	 * Holds one long parsed from the categoryIds attribute, or 0 when the attribute is absent.
	 */
	@Attribute(name = "categoryIds", required = false)
	private long mRelatedCategoryId;

	public int getBannerWeight() {
		return mWeight;
	}

	public long getId() {
		return mId;
	}
		
	public long getRelatedCategoryId() {
		return mRelatedCategoryId;
	}

	/**
	 * Returns the state child that matches the given value, or null when that child was absent
	 * from the XML or the value has no case here.
	 */
	public State getState(CategoryState category){
		State state = null;
		
		switch (category) {
		case OFFERING_STATE:
			state = mOfferingState;
			break;

		case CLOSED_STATE:
			state = mClosedState;
			break;
			
		case SHOP_STATE:
			state = mShopState;
			break;
			
		case OPEN_STATE:
			state = mOpenState;
			break;
		default:			
			break;
		}
		return state;
	}

}
