/*
 * Parses a purchase-plan response from XML and offers its plans as a list, by id, or as a map. The
 * Plans wrapper element holds the inline Plan entries. The id map is built lazily on first use by
 * getPlan or getPlansMap and then reused.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import app.logging.Logger;

import com.velbetec.speechtrainer.util.NetworkHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Root(name = "Result")
public class PurchasePlan {
	private static final String TAG = PurchasePlan.class.getSimpleName();
	
	@Element(name = "ResultCode", required = false)
	private Integer mResultCode;
	
	@Element(name = "SystemError", required = false)
	private String mSystemError;
	
	
	@Root(name = "Plans")
	public static class Plans {

		public List<Plan> getPlans() {
			return mPlans;
		}
		
		@ElementList(name = "Plan", entry = "Plan", inline = true, required = false)
		private List<Plan> mPlans;
	}
	
	@Element(name = "Plans", required = false)	
	private Plans mPlans;
	
	private HashMap<Long,Plan> mPlansMap = null;
	
	

	/**
	 * A missing Plans element leaves the map empty; when plans share an id, only the later one is
	 * kept.
	 */
	private void initPlansMap() {
		mPlansMap = new HashMap<Long,Plan>();
		if (mPlans != null) {
			for (Plan plan : mPlans.getPlans()) {
				mPlansMap.put(plan.getId(), plan);
			}
		}
	}
		
	
	public Plan getPlan(Long id) {
		if (mPlansMap == null) initPlansMap();
	
		return mPlansMap.get(id);
	}
	
	
	/**
	 * Returns a new empty list when no Plans element was parsed; otherwise it returns the parsed
	 * list itself rather than a copy.
	 */
	public List<Plan> getPlans() {
		List<Plan> plans = new ArrayList<Plan>();
		if (mPlans != null) {
			plans = mPlans.getPlans();
		}

		return plans;
	}
	
	public HashMap<Long,Plan> getPlansMap() {
		if (mPlansMap == null) initPlansMap();
		
		return mPlansMap;
	}
	
	/**
	 * Returns null for null input or on a parse exception, which is logged together with the input
	 * text.
	 */
	public static PurchasePlan fromString(String xml) {
		PurchasePlan result = null;

		if (xml != null) {
			try {
				result = new Persister().read(PurchasePlan.class, xml);
			} catch(Exception e) {
				String stackTrace = NetworkHelper.stackTraceToString(e);
				Logger.error(TAG, "An excpetion with messege %s when trying to init purchase plans from text %s with stack trace %s",
						e.getMessage(), xml, stackTrace);
			
			}

		}
		
		return result;
	}

	public boolean isOk() {
		return mResultCode == 0;
	}

}
