package com.velbetec.lms.entities.responses;

import org.simpleframework.xml.Element;

/**
 * Describes common elements in every LMS response
 *
 */
public abstract class BaseLmsResponse
{
	/**
	 * Result code shared by every response. It has no required=false, so it is the one element
	 * this class marks as required.
	 */
	@Element(name="ResultCode")private int mResultCode;
	/**
	 * System error, in case something happened which is not an expected error code.
	 */
	@Element(name="SystemError", required=false)private String mSystemError;
}
