package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The contract of the SyncQuiz object returned from a sync.
 */
@Root(name = "quiz")
public class SyncQuiz {

	/**
	 * Both counts are required attributes; a quiz element missing one fails the parse.
	 */
	@Attribute(name = "correct")
	private int correctAnswers;

	@Attribute(name = "total")
	private int totalQuestions;

	/**
	 * Get the number of correct answers.
	 * 
	 * @return The number of correct answers.
	 */
	public int getCorrectAnswers() {
		return correctAnswers;
	}

	/**
	 * Get total number of questions.
	 * 
	 * @return The number of total questions.
	 */
	public int getTotalQuestions() {
		return totalQuestions;
	}
}
