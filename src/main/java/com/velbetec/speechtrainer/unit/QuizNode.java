/*
 * A unit node carrying a quiz and its subtitle file. It exposes them through the QuizProvider and
 * SubtitleProvider interfaces.
 */
package com.velbetec.speechtrainer.unit;

public class QuizNode extends UnitNode implements UnitNode.SubtitleProvider, UnitNode.QuizProvider {

	public final Quiz quiz;
	public final SubtitleFile subtitleFile;

	/**
	 * Public entry point that marks the node as neither an introduction nor introduction-only.
	 */
	public QuizNode(Unit unit, Quiz quiz, SubtitleFile subtitleFile) {
		this(unit, false, false, quiz, subtitleFile);
	}

	protected QuizNode(Unit unit, boolean isIntroToUnit, boolean isIntroOnlyToUnit, Quiz quiz, SubtitleFile subtitleFile) {
		super(unit, isIntroToUnit, isIntroOnlyToUnit);
		this.quiz = quiz;
		this.subtitleFile = subtitleFile;
	}

	@Override
	public SubtitleFile getSubtitleFile() {
		return subtitleFile;
	}

	@Override
	public Quiz getQuiz() {
		return quiz;
	}

}
