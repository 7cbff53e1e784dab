/*
 * Default HeaderParser for MrcpClient.readResponse: builds an MrcpResponseHeader from the raw
 * header text, with any IOException going to readResponse's caller.
 */
package com.velbetec.speechtrainer.mrcp;

import com.velbetec.speechtrainer.mrcp.response.MrcpResponseHeader;

import java.io.IOException;

class DefaultHeaderParser implements MrcpClient.HeaderParser {
	
	final MrcpClient client;

	DefaultHeaderParser(MrcpClient client) {
		this.client = client;
	}

	@Override
	public MrcpResponseHeader parseHeader(String headerString) throws IOException {
		return new MrcpResponseHeader(headerString);
	}
}
