package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.sip.response.SipResponse;

import java.io.IOException;

/**
 * Parses response headers; sendKeepAlive uses it for the OPTIONS reply too.
 */
class ByeRequestFactory implements SipClient.RequestFactory {
	final SipClient client;

	ByeRequestFactory(final SipClient sipClient) {
		this.client = sipClient;
	}

	@Override
	public SipResponse parseHeader(String rawMessage) throws IOException {
		return new SipResponse(rawMessage);
	}
}
