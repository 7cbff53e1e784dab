/*
 * Parses the INVITE reply body as an MrcpResponse, which is why SipClient.invite can cast the body
 * to read the MRCP application port, channel id and RTP port.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.sip.response.ContentResponse;
import com.velbetec.speechtrainer.sip.response.MrcpResponse;

import java.io.IOException;

class InviteResponseFactory implements SipClient.ResponseFactory {
	final SipClient client;

	InviteResponseFactory(final SipClient sipClient) {
		this.client = sipClient;
	}

	@Override
	public ContentResponse parseContent(String rawMessage) throws IOException {
		return new MrcpResponse(rawMessage);
	}
}
