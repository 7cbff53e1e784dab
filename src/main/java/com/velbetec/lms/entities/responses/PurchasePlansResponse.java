package com.velbetec.lms.entities.responses;

import com.velbetec.lms.entities.PurchasePlan;

import g.a.a.f_2;
import g.a.a.o;

import java.util.List;

/**
 * The root element "Result" holds a "Plans" list made of "Plan" entries.
 */
@o(name="Result")
public class PurchasePlansResponse extends BaseLmsResponse
{
	/**
	 * Each "Plan" entry is read into a PurchasePlan.
	 */
	@f_2(name="Plans", entry="Plan")private List<PurchasePlan> mPlans;
}
