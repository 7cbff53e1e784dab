/*
 * Default ContentParser for MrcpClient.readResponse: turns a response body into the response
 * package's RecognitionResult, a different class from this package's class of the same name.
 */
package com.velbetec.speechtrainer.mrcp;

import com.velbetec.speechtrainer.mrcp.response.RecognitionResult;
import com.velbetec.speechtrainer.mrcp.response.ResultBase;

class DefaultContentParser implements MrcpClient.ContentParser {
	
	final MrcpClient client;

	DefaultContentParser(MrcpClient client) {
		this.client = client;
	}

	@Override
	public ResultBase parseContent(String content) {
		return new RecognitionResult(content);
	}
}
