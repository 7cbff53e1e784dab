/*
 * A candidate utterance with its position, keeping the raw text plus a normalized copy that server
 * replies are matched against.
 */
package com.velbetec.speechtrainer.mrcp;

import java.util.Locale;
import java.util.regex.Pattern;

public class Sentence {
	private static Pattern punctuationPattern = Pattern.compile("[^\\w\\s]+");
	private static Pattern whitespacePattern = Pattern.compile("[\\s]+");
	
	private final String text;
	private final String normalizedText;
	private final int index;
	
	public Sentence(String text, int index) {
		this.text = checkText(text);
		this.normalizedText = normalize(text);
		this.index = index;
	}
	
	/**
	 * Lowercases, removes runs of characters that are neither word characters nor spaces,
	 * collapses whitespace and trims, so "Hello,  World!" becomes "hello world". Without the
	 * UNICODE_CHARACTER_CLASS flag, \w covers only ASCII letters, digits and underscore, so other
	 * letters are removed too; null gives an empty string.
	 */
	private String normalize(String s) {
		String result = "";
		if (s != null) {
			s = s.toLowerCase(Locale.ENGLISH);
			s = punctuationPattern.matcher(s).replaceAll("");
			s = whitespacePattern.matcher(s).replaceAll(" ");
			
			result = s.trim();
		}
		return result;
	}

	private String checkText(String text) {
		return text;
	}
	
	public String getText() {
		return text;
	}
	
	public String getNormalizedText() {
		return normalizedText;
	}
	
	/**
	 * Names are one-based: index 0 gives option1.
	 */
	public String getOptionName() {
		return "option" + (index + 1);
	}
	
	public int getIndex() {
		return index;
	}

}
