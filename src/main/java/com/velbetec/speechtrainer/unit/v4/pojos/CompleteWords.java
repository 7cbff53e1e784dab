/*
 * Binds a CompleteWords element: options, templates, optional media and flags. A lazily built bank
 * maps each option id to its value array, and the first value for an id is the correct answer.
 * Call init before getQuestionsNumberInQuiz or hasReferenceMedia give real values. It passes the
 * options to each template, sums their question counts and scans the media for a reference entry.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Root(name = "CompleteWords")
public class CompleteWords extends Element {

	private static final long serialVersionUID = -589272944697681115L;

	/**
	 * Result key used by the addResult and getResult overloads that take no section id.
	 */
	private static final int DEFAULT_TEMPLATE_ID = -1;

	@Attribute(name = "submit", required = false)
	private Boolean mSubmit;

	@Attribute(name = "timed", required = false)
	private Integer mTimed;

	@Attribute(name = "type", required = false)
	private String mType;

	@ElementList(name = "all-media", required = false)
	private List<Media> mMedia;

	@ElementList(name = "Options")
	private List<Option> mOptions;

	private Map<Integer, String[]> mOptionsBank;

	/**
	 * Maps each option id to its split values; a repeated id keeps the later option.
	 */
	private void initOptionsBank() {
		mOptionsBank = new HashMap<Integer, String[]>();
		for (Option option : mOptions) {
			mOptionsBank.put(option.getId(), option.getValues());
		}
	}

	private int mTotalQuestionInQuiz = 0;
	private boolean mHasReferenceMedia = false;

	private boolean mIsInitiated = false;

	@ElementList(name = "Templates")
	private List<Template> mTemplates;

	private Map<Integer, AnswerPair<String>> mResults = new HashMap<Integer, AnswerPair<String>>();

	public void addResult(int sectionId, String userAnswer, String correctAnswer) {
		mResults.put(sectionId, new AnswerPair<String>(correctAnswer, userAnswer));
	}
	
	public void addResult(String userAnswer, String correctAnswer) {
		mResults.put(DEFAULT_TEMPLATE_ID, new AnswerPair<String>(correctAnswer, userAnswer));
	}

	/**
	 * For an option whose text is cat|dog this returns cat.
	 */
	public String getCorrectAnswer(int id) {
		return getOptionBank(id)[0];
	}

	public List<Media> getMedia() {
		return mMedia;
	}

	public String[] getOptionBank(int id) {
		if (mOptionsBank == null) {
			initOptionsBank();
		}

		return mOptionsBank.get(id);
	}

	public List<Option> getOptions() {
		return mOptions;
	}

	public int getQuestionsNumberInQuiz() {
		return mTotalQuestionInQuiz;
	}

	public AnswerPair<String> getResult() {
		return mResults.get(DEFAULT_TEMPLATE_ID);
	}
	
	public AnswerPair<String> getResult(int sectionId) {
		return mResults.get(sectionId);
	}

	public List<Template> getTemplates() {
		return mTemplates;
	}

	/**
	 * -1 stands for no timed attribute, and isTimed relies on that value.
	 */
	public int getTime() {
		return (mTimed != null) ? mTimed : -1;
	}

	public boolean hasReferenceMedia() {
		return mHasReferenceMedia;
	}

	/**
	 * The mIsInitiated guard keeps repeat calls from adding the template counts a second time.
	 */
	public void init() {
		if (!mIsInitiated) {
			// Count the questions across all templates
			mTotalQuestionInQuiz = 0;
			for (Template template : mTemplates) {
				template.init(mOptions);
				mTotalQuestionInQuiz += template.getQuestionsInTemplate();
			}

			// Check whether any media is reference media
			if (mMedia != null) {
				for (Media media : mMedia) {
					if (media.isReferenceMedia()) {
						mHasReferenceMedia = true;
						break;
					}
				}
			}

			mIsInitiated = true;
		}
	}

	/**
	 * True only when the type attribute is exactly dialog.
	 */
	public boolean isDialogType() {
		return mType != null && "dialog".equals(mType);
	}

	public boolean isSubmit() {
		// False when the submit attribute is absent.
		return (mSubmit != null) ? mSubmit : false;
	}

	public boolean isTimed() {
		return getTime() != -1;
	}
}
