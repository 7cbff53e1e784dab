package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A finished quiz event POJO.
 */
public class QuizEvent extends ReportEvent {

	/**
	 * All counts default to 0 when unset, so an unfilled event reports zero answers.
	 */
	@SerializedName("unit_id")
	private long unitId;

	@SerializedName("correct_answers")
	private int correctAnswers;

	/**
	 * Named "questions_answered" here, where the sync quiz uses "total" for its question count.
	 */
	@SerializedName("questions_answered")
	private int questionsAnswered;

	/**
	 * Create a new QuizEvent.
	 */
	public QuizEvent() {
		super("quiz");
	}

	/**
	 * Set the number of correct answers.
	 * 
	 * @param correctAnswers
	 *            The number of correct answers.
	 */
	public void setCorrectAnswers(int correctAnswers) {
		this.correctAnswers = correctAnswers;
	}

	/**
	 * Set the number of questions answered
	 * 
	 * @param questionsAnswered
	 *            The number of questions answered.
	 */
	public void setQuestionsAnswered(int questionsAnswered) {
		this.questionsAnswered = questionsAnswered;
	}

	/**
	 * Set the unit id.
	 * 
	 * @param unitId
	 *            The unit id.
	 */
	public void setUnitId(long unitId) {
		this.unitId = unitId;

	}
}
