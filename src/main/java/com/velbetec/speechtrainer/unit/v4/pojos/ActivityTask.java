/*
 * Holds one task read by Simple XML from a Task element: id, title and icon attributes plus five
 * inline lists, one per element kind. After reading, normalizeActivityTask folds those lists into
 * a single map keyed by element id, and getElement looks ids up in that map. Until
 * normalizeActivityTask has run, getElement returns null for every id.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Represents a single task, it contains the elements of this task.
 * 
 */
@Root(name = "Task")
public class ActivityTask {

	@Attribute(name = "id")
	private int mId;

	@Attribute(name = "title")
	private String mTitle;

	@Attribute(name = "icon")
	private String mIconPath;

	/**
	 * Not bound to XML; only normalizeActivityTask fills it.
	 */
	private Map<Integer, Element> mElements;

	@ElementList(name = "Resource", inline = true, required = false, entry = "Resource")
	private List<ResourceElement> mResourceElements;

	@ElementList(name = "Listen", inline = true, required = false, entry = "Listen")
	private List<ListenElement> mListenElements;

	@ElementList(name = "Quiz", inline = true, required = false, entry = "Quiz")
	private List<QuizElement> mQuizElements;

	@ElementList(name = "CompleteLetters", inline = true, required = false, entry = "CompleteLetters")
	private List<CompleteLetters> mCompleteLetters;

	@ElementList(name = "CompleteWords", inline = true, required = false, entry = "CompleteWords")
	private List<CompleteWords> mCompleteWords;

	public Element getElement(int id) {
		if (mElements != null && mElements.containsKey(id)) {
			return mElements.get(id);
		}
		return null;
	}

	public String getIconPath() {
		return mIconPath;
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Builds the map only on the first call. Lists are merged in the order Resource, Listen, Quiz,
	 * CompleteLetters, CompleteWords, so when two elements share an id the later list wins: a Quiz
	 * and a CompleteWords both with id 3 leave the CompleteWords one in the map.
	 */
	public void normalizeActivityTask() {
		if (mElements == null) {
			mElements = new HashMap<Integer, Element>();

			if (mResourceElements != null) {
				for (Element e : mResourceElements) {
					mElements.put(e.getId(), e);
				}
			}
			if (mListenElements != null) {
				for (Element e : mListenElements) {
					mElements.put(e.getId(), e);
				}
			}
			if (mQuizElements != null) {
				for (Element e : mQuizElements) {
					mElements.put(e.getId(), e);
				}
			}
			if (mCompleteLetters != null) {
				for (Element e : mCompleteLetters) {
					mElements.put(e.getId(), e);
				}
			}
			if (mCompleteWords != null) {
				for (Element e : mCompleteWords) {
					mElements.put(e.getId(), e);
				}
			}
		}
	}

}
