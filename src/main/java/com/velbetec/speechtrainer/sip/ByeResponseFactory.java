/*
 * Parses the body of the reply to SipClient's BYE as a plain ContentResponse; the client reference
 * is kept but never read.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.sip.response.ContentResponse;

class ByeResponseFactory implements SipClient.ResponseFactory {
	final SipClient client;

	ByeResponseFactory(final SipClient sipClient) {
		this.client = sipClient;
	}

	@Override
	public ContentResponse parseContent(String rawMessage) {
		return new ContentResponse(rawMessage);
	}
}
