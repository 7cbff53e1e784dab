package com.velbetec.speechtrainer.unit.v4.pojos;

import g.a.a.a_2;
import g.a.a.f_2;
import g.a.a.o;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@o(name = "CompleteLetters")
public class CompleteLetters extends Element {

	private static final long serialVersionUID = -2850256016776198338L;

	@a_2(name = "timed", required = false)
	private Integer mTime;

	@f_2(entry = "Section", inline = true, name = "Section")
	private List<Section> mSections;

	/**
	 * Keyed by section id; adding a result for the same section again replaces the earlier one.
	 */
	private Map<Integer, AnswerPair<String>> mResults = new HashMap<Integer, AnswerPair<String>>();

	public void addResult(int sectionId, String userAnswer, String correctAnswer) {
		// Stores the user answer first and the correct answer second.
		mResults.put(sectionId, new AnswerPair<String>(userAnswer, correctAnswer));
	}

	public AnswerPair<String> getResult(int sectionId) {
		return (AnswerPair<String>) mResults.get(sectionId);
	}

	public Section getSectionById(int id) {
		// Throws NullPointerException if no Section entries were parsed into mSections.
		for (Section s : mSections) {
			if (s.getId() == id)
				return s;
		}
		return null;
	}

	public List<Section> getSections() {
		return mSections;
	}

	public int getTime() {
		// -1 marks an untimed exercise when the timed attribute is absent.
		return (mTime != null) ? mTime : -1;
	}

	public boolean isTimed() {
		return getTime() != -1;
	}

}
