/*
 * Offering banner state that turns the inherited comma-separated planIds attribute into a list of
 * plan ids, parsed once and then cached.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import app.logging.Logger;

import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Root(name = "offering")
public class OfferingState extends State implements Serializable {
	private static final String TAG = "d";
	

	private static final long serialVersionUID = 6532272889035786658L;
	private List<Long> mRelatedPlanIds = null;
	
	public List<Long> getRelatedPlanIds() {
		if (mRelatedPlanIds == null) {
			mRelatedPlanIds = new ArrayList<Long>();
			
			// A value shorter than two characters after trimming gives an empty list. Entries that
			// fail to parse are logged and skipped: "5, 7" splits into "5" and " 7", and the space
			// makes the second fail, so the result is [5].
			if ((mPlanIds != null) && (mPlanIds.trim().length() > 1)) {
				String[] idsStr = mPlanIds.split(",");
				for (String planId : idsStr) {
					try{
						Long id = Long.parseLong(planId);
						mRelatedPlanIds.add(id);
					} catch(Exception e) {
						Logger.error(TAG, "Crashed while trying to parse planIds");						
					}
				}
			}
			else mRelatedPlanIds = new ArrayList<Long>();
		}
		
		return mRelatedPlanIds;
	}

}
