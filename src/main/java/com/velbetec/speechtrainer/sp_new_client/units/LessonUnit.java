package com.velbetec.speechtrainer.sp_new_client.units;

import com.velbetec.speechtrainer.sp_new_client.units.builders.LessonUnitBuilder;
import com.velbetec.speechtrainer.unit.DeviceTree;
import com.velbetec.speechtrainer.unit.MultiDeviceNode;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleFile;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.Vocabulary;
import com.velbetec.speechtrainer.unit.builders.ItemQueueBuilder;

/**
 * <p>A {@link MultiDeviceNode} which has a quiz and a vocabulary aside from the regular content</p> 
 */
public class LessonUnit extends MultiDeviceNode implements UnitNode.QuizProvider{
	
	/**
	 * The quiz of this node
	 */
	public final Quiz quiz;

	/**
	 * The vocabulary of this node
	 */
	public final Vocabulary vocabulary;
	/**
	 * @param owner the parent {@link Unit} of this node
	 * @param subtitle the content (the listen/subtitle file)
	 * @param device the {@link DeviceTree} (the interactive dialog)
	 * @param quiz the quiz/test of this node
	 * @param vocabulary the vocabulary of this node
	 */
	public LessonUnit(Unit owner, SubtitleFile subtitle, DeviceTree device, Quiz quiz, Vocabulary vocabulary) {
		// Public lessons are always both text and video based; subclasses choose other flags
		// through the protected constructor.
		this(owner, true, true, subtitle, device, quiz, vocabulary);
	}
	
	/**
	 * The quiz and vocabulary are stored as given, with no null check, so getQuiz may return null.
	 */
	protected LessonUnit(Unit owner, boolean textBased, boolean videoBased, SubtitleFile subtitle, DeviceTree device, Quiz quiz, Vocabulary vocabulary){
		super(owner, textBased, videoBased, subtitle, device);
		this.quiz = quiz;
		this.vocabulary = vocabulary;
	}
	
	/**
	 * @return the quiz aside from a standard node
	 */
	@Override
	public Quiz getQuiz() {
		return this.quiz;
	}

	/**
	 * @return whether the dialog has a single path: one root whose first step offers one user
	 *         option (the unit SqliteScoresRepository counts as one dialog)
	 */
	public boolean isIntro() {
		return !hasMultipleRoots() && deviceTree.roots[0].userOptions.length == 1;
	}
	/**
	 * Returns a LessonUnitBuilder, whose constructor starts downloading the owner unit right away.
	 */
	public static ItemQueueBuilder createBuilder(Unit owner) {
		return new LessonUnitBuilder(owner);
	}
	
	
}
