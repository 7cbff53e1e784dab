/*
 * Parses each header that SipClient.invite reads while waiting on its INVITE into a SipResponse,
 * provisional ones included.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.sip.response.SipResponse;

import java.io.IOException;

class InviteRequestFactory implements SipClient.RequestFactory {
	final SipClient client;

	InviteRequestFactory(final SipClient sipClient) {
		this.client = sipClient;
	}

	@Override
	public SipResponse parseHeader(String rawMessage) throws IOException {
		return new SipResponse(rawMessage);
	}
}
