/*
 * Parses an MRCP recognition result body with regular expressions. The instance text becomes the
 * utterance, and the sentence interpretation's confidence gives its integer part and the single
 * digit after ".0". Each speech input element becomes a RecognizedWord. Those digits serve as
 * grades and pass through ConfidenceAdjuster. Input that does not match leaves an empty utterance,
 * zero confidences or an empty word array.
 */
package com.velbetec.speechtrainer.mrcp.response;

import app.logging.Logger;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognitionResult extends ResultBase{
	
	public static class RecognizedWord{
		public final String text;
		public final int rawGrade;
		public final int confidence;
		public final int grade;
		
		/**
		 * grade is rawGrade after ConfidenceAdjuster.applyWordConfidence.
		 */
		public RecognizedWord(String w, int g, int c){
			text = w;
			rawGrade = g;
			confidence = c;
			int tmp = rawGrade;
			tmp = ConfidenceAdjuster.applyWordConfidence(tmp, confidence);
			grade = tmp;
		}
	}

	/* e.g. '<instance>2 1 3 5</instance>' */
	private static final Pattern instancePattern = 
			Pattern.compile("<instance>([\\s\\d\\w]*)</instance>");
	
	/* e.g.
	 * '<interpretation grammar=".SENTENCE" confidence="45.033854">' */
	private static final Pattern confidencePattern =
			Pattern.compile("<interpretation\\s+grammar=\"\\.SENTENCE\"\\s+confidence=\"(\\d+)\\.0(\\d)\\d*\"");
	
	/**
	 * Group 1 is the integer part, group 2 the digit after ".0" and group 3 the word; a confidence
	 * such as 45.5, whose fraction does not start with 0, does not match, so that word is left
	 * out.
	 */
	private static final Pattern inputPattern = 
			Pattern.compile("<input mode=\"speech\" confidence=\"(\\d+)\\.0(\\d)\\d*\">(\\w+)<");
	
	public final String utterance;
	final int grammarConfidence;
	final int grammarConfidenceFraction;
	public final RecognizedWord[] words;
	
	/* Taken from the digit after ".0" in the sentence confidence. */
	public final int adjustedConfidence;
	
	@SuppressWarnings("unchecked")
	public RecognitionResult(String message){
		super(message);
		Matcher m = instancePattern.matcher(message);
		if( m.find() ){
			utterance = m.group(1);
		}
		else{
			utterance = "";
		}
		m = confidencePattern.matcher(message);
		if( m.find() ){
			// confidence="45.033854" gives 45 here and 3 as the fraction.
			grammarConfidence = Integer.parseInt(m.group(1));
			grammarConfidenceFraction = Integer.parseInt(m.group(2));
		}
		else{
			grammarConfidence = 0;
			grammarConfidenceFraction = 0;
		}
		@SuppressWarnings("rawtypes")
		Vector words = new Vector();
		m = inputPattern.matcher(message);
		while( m.find() ){
			String word = m.group(3);
			int confidence = Integer.parseInt(m.group(1));
			int confidenceFraction = Integer.parseInt(m.group(2));
			// The fraction digit becomes rawGrade and the integer part becomes confidence.
			RecognizedWord w = new RecognizedWord(word, confidenceFraction, confidence);
			Logger.debug("SP_ST MRCP_ContentRecognizeResponse", "Word '"+w.text+"' "+
					"got grade:"+w.grade+" with confidence:"+w.confidence);
			words.add(w);
		}
		// Copies into a typed array, keeping the words in message order.
		this.words = new RecognizedWord[words.size()];
		for(int i=0; i<this.words.length; i++){
			this.words[i] = (RecognizedWord)words.get(i);
		}
		
		int tmp = grammarConfidenceFraction;
		tmp = ConfidenceAdjuster.applyGrammarConfidence(tmp, grammarConfidence);
		adjustedConfidence = tmp;
	}
}
