/*
 * Drops every body by returning null, and sendKeepAlive uses it so the OPTIONS reply body is still
 * read off the socket but never parsed.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.sip.response.ContentResponse;

class NullResponseFactory implements SipClient.ResponseFactory {
	final SipClient client;

	NullResponseFactory(final SipClient sipClient) {
		this.client = sipClient;
	}

	@Override
	public ContentResponse parseContent(String rawMessage) {
		return null;
	}
}
