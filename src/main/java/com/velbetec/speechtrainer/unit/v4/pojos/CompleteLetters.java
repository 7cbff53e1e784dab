/*
 * Binds a CompleteLetters element with its sections and optional time limit, and records one
 * answer pair per section id as the user works through it.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Root(name = "CompleteLetters")
public class CompleteLetters extends Element {

	private static final long serialVersionUID = -2850256016776198338L;

	@Attribute(name = "timed", required = false)
	private Integer mTime;

	@ElementList(entry = "Section", inline = true, name = "Section")
	private List<Section> mSections;

	/**
	 * Not read from XML; addResult replaces any earlier pair stored for the same section id.
	 */
	private Map<Integer, AnswerPair<String>> mResults = new HashMap<Integer, AnswerPair<String>>();

	public void addResult(int sectionId, String userAnswer, String correctAnswer) {
		mResults.put(sectionId, new AnswerPair<String>(userAnswer, correctAnswer));
	}

	public AnswerPair<String> getResult(int sectionId) {
		return mResults.get(sectionId);
	}

	/**
	 * Linear scan that returns null when no section has the id.
	 */
	public Section getSectionById(int id) {
		for (Section s : mSections) {
			if (s.getId() == id)
				return s;
		}
		return null;
	}

	public List<Section> getSections() {
		return mSections;
	}

	/**
	 * Returns -1 when the timed attribute is absent, which isTimed treats as untimed.
	 */
	public int getTime() {
		return (mTime != null) ? mTime : -1;
	}

	public boolean isTimed() {
		return getTime() != -1;
	}

}
