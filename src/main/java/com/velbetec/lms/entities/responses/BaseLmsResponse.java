package com.velbetec.lms.entities.responses;

import g.a.a.d_2;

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
	@d_2(name="ResultCode")private int mResultCode;
	/**
	 * System error, in case something happened which is not an expected error code.
	 */
	@d_2(name="SystemError", required=false)private String mSystemError;
}
