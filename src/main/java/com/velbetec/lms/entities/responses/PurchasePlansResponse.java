/*
 * Maps the root Result element of an LMS plans reply. ResultCode and the optional SystemError come
 * from the base class, and a required Plans list holds Plan entries.
 */
package com.velbetec.lms.entities.responses;

import com.velbetec.lms.entities.PurchasePlan;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name="Result")
public class PurchasePlansResponse extends BaseLmsResponse
{
	@ElementList(name="Plans", entry="Plan")private List<PurchasePlan> mPlans;
}
