package com.velbetec.speechtrainer.unit.v4.pojos;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One word of a {@link Template}: plain text, or a placeholder such as "_12" that stands for the
 * option with id 12.
 */
public class TemplateWord implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * find() matches anywhere in the word, so "x_12y" also gets id 12.
	 */
	private static final Pattern PLACE_HOLDER = Pattern.compile("_([0-9]+)");

	private final String mText;
	/**
	 * -1 marks plain text; a matched id is never negative.
	 */
	private int mId = -1;
	private String mCorrectAnswer;
	private String[] mPossibleAnswers;

	public TemplateWord(String text) {
		mText = text;
		Matcher matcher = PLACE_HOLDER.matcher(text);
		// Too many digits for an int make parseInt throw.
		if (matcher.find())
			mId = Integer.parseInt(matcher.group(1));
	}

	public boolean isPlaceHolder() {
		return mId != -1;
	}

	public int getId() {
		return mId;
	}

	public void setCorrectAnswer(String correctAnswer) {
		mCorrectAnswer = correctAnswer;
	}

	public void setPossibleAnswers(String[] possibleAnswers) {
		mPossibleAnswers = possibleAnswers;
	}
}
