/*
 * Passes grade values through unchanged: each method returns its first argument and does not read
 * the second.
 */
package com.velbetec.speechtrainer.mrcp.response;

public class ConfidenceAdjuster {

	private static int checkGrammarConfidence(int g, int c){
		return g;
	}
	
	private static int checkWordConfidence(int g, int c){
		return g;
	}
	
	public static int applyGrammarConfidence(int g, int c){
		return checkGrammarConfidence(g, c);
	}
	
	public static int applyWordConfidence(int g, int c){
		return checkWordConfidence(g, c);
	}
}
