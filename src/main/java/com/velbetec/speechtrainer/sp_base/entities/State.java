/*
 * Base for the banner state elements, carrying optional title, icon, background image and plan id
 * attributes read by Simple XML.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import org.simpleframework.xml.Attribute;

import java.io.Serializable;

public class State implements Serializable {

	private static final long serialVersionUID = 5559426378148110909L;

	/**
	 * Comma-separated plan id text; it is protected so that OfferingState can parse it into
	 * numbers.
	 */
	@Attribute(name = "planIds", required = false)
	protected String mPlanIds;
	
	@Attribute(name = "iconUrl", required = false)
	protected String mIconImageUrl;
	
	@Attribute(name = "title", required = false)
	private String mTitle;
	
	@Attribute(name = "bgUrl", required = false)
	private String mBackgroundImageUrl;
	
	public String getBackgroundImageUrl() {
		return mBackgroundImageUrl;
	}

	public String getIconImageUrl() {
		return mIconImageUrl;
	}

	public String getTitle(){
		return mTitle;
	}
}
