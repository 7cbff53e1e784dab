/*
 * Holds the raw message text that subclasses go on to parse.
 */
package com.velbetec.speechtrainer.mrcp.response;

public class ResultBase {

	public final String text;

	public ResultBase(String message) {
		this.text = message;
	}

}
