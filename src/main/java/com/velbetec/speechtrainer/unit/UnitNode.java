package com.velbetec.speechtrainer.unit;

/**
 * A single abstract node of a specific unit. Common attributes are the flags and implementing attributes like Quiz or Subtitles file (if
 * implemented).
 */
public abstract class UnitNode {
	/** True if this is an introduction node to the unit. */
	public final boolean introToUnit;

	/** True if this node is only an introduction to the unit. */
	public final boolean introOnlyToUnit;

	/** The unit to which this node belongs. */
	public final Unit owner;

	/** Constructor used by the concrete types. */
	public UnitNode(Unit unit, boolean isIntroToUnit, boolean isIntroOnlyToUnit) {
		owner = unit;
		introToUnit = isIntroToUnit;
		introOnlyToUnit = isIntroOnlyToUnit;
	}

	/** Should be implemented by a node that supports subtitle file. */
	public interface SubtitleProvider {
		/**
		 * Implementations may return null, since the node stores whatever file it was built with.
		 */
		SubtitleFile getSubtitleFile();
	}

	/** Should be implemented by a node that supports quizzes. */
	public interface QuizProvider {
		Quiz getQuiz();
	}
}
