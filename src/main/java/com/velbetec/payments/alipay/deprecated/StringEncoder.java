package com.velbetec.payments.alipay.deprecated;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text so that it can be carried inside a header parameter value; a null text encodes
 * to an empty string.
 */
public class StringEncoder {

	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			// Form encoding turns "a b&c" into "a+b%26c". UTF-8 is always supported, so the catch
			// never runs.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
