package com.velbetec.speechtrainer.session;

/**
 * A unit's listening (quiz) result: how many questions it asked and how many were answered right.
 */
public class ListeningSummary {

	public final long unitId;
	public final int questions;
	/**
	 * Answered right. Nothing here keeps it within 0 to questions.
	 */
	public final int answers;
	public final long time;

	public ListeningSummary(long unitId, int questions, int answers, long time) {
		this.unitId = unitId;
		this.questions = questions;
		this.answers = answers;
		this.time = time;
	}
}
