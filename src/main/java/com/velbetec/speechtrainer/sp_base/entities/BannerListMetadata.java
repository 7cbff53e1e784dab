/*
 * Parses a banner list response from XML with Simple XML and looks banners up by their related
 * category id. fromString builds the object. The lookup map is built lazily from the parsed list
 * on first use by getBannerForCategoryId or getBanners and is then reused, so later changes to the
 * list do not reach it. The result code falls back to -9 when the response carries none.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import app.logging.Logger;

import com.velbetec.speechtrainer.util.NetworkHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Root(name = "Result")
public class BannerListMetadata implements Serializable {
	private static final String TAG = BannerListMetadata.class.getSimpleName();

	private static final long serialVersionUID = -4864468027033844799L;

	@ElementList(name = "banner", entry = "banner", inline = true, required = false)
	private List<Banner> mBanners;
	
	@Element(name = "ResultCode", required = false)
	private Integer mResultCode;
	
	@Element(name = "SystemError", required = false)
	private String mSystemError;

	
	private HashMap<Long, Banner> mBannersMap = null;
	private List<Long> mPlanIds = null; 

	/**
	 * Keys each banner by getRelatedCategoryId; when two banners share a category id, only the
	 * later one stays in the map.
	 */
	private void initBannersMap() {
		mBannersMap = new HashMap<Long, Banner>();		
		// Leaves the map empty when no banner elements were parsed, since mBanners is then
		// null.
		if (mBanners == null) return;
		for (Banner banner : mBanners) {
			mBannersMap.put(banner.getRelatedCategoryId(), banner);
		}
	}
		
	public Banner getBannerForCategoryId(Long categoryId) {
		if (mBannersMap == null) initBannersMap();
	
		return mBannersMap.get(categoryId);
	}
	
	/**
	 * Returns null for null input or when parsing throws; the exception message, the input text
	 * and the stack trace are logged.
	 */
	public static BannerListMetadata fromString(String xml) {
		BannerListMetadata result = null;

		if (xml != null) {
			try {
				result = new Persister().read(BannerListMetadata.class, xml);
			} catch(Exception e) {
				String stackTrace = NetworkHelper.stackTraceToString(e);
				Logger.error(TAG, "An excpetion with messege %s when trying to init bannerlistmetadata from text %s with stack trace %s",
						e.getMessage(), xml, stackTrace);
			
			}

		}
		
		return result;
	}

	/**
	 * When no banner elements were parsed the map is empty, so this caches and returns an empty
	 * list.
	 */
	public List<Banner> getBanners() {
		if (mBanners == null) {
			// Copies the map's values into a new list, building the map first if needed.
			if (mBannersMap == null) initBannersMap();
			mBanners = new ArrayList<Banner>(mBannersMap.values());
		}
		return mBanners;
	}
		
	public int getResultCode() {
		return (mResultCode != null) ? mResultCode : -9;
	}
	
	public boolean isOk() {
		// Goes through getResultCode, which guards the case where ResultCode was absent.
		return getResultCode() == 0;
	}
}
