/*
 * Turns the raw header text that SipClient.close reads after its BYE into a SipResponse; the
 * stored client reference is not read here.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.sip.response.SipResponse;

import java.io.IOException;

class AckRequestFactory implements SipClient.RequestFactory {
	final SipClient client;

	AckRequestFactory(final SipClient sipClient) {
		this.client = sipClient;
	}

	@Override
	public SipResponse parseHeader(String rawMessage) throws IOException {
		return new SipResponse(rawMessage);
	}
}
