/*
 * Holds a raw SIP server response body and logs it at debug level.
 */
package com.velbetec.speechtrainer.sip.response;

import app.logging.Logger;

public class ContentResponse {
	public final String content;

	public ContentResponse(String content) {
		this.content = content;
		Logger.debug("ContentResponse", "SIP SERVER RESPONSE:\n" + this.content);
	}
}
