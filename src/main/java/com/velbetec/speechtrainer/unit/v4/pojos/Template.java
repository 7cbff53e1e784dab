package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>Template: </b> describes the words (if any) to leave as-is, and the
 * placeholders
 * where the user's choice is to be inserted.
 * 
 */

@Root(name = "Template")
public class Template implements Serializable {

	private static final long serialVersionUID = 8916607877760437687L;
	private static final String SPACE_DELIMITER = " ";
	/**
	 * The Template Text
	 */
	@Text
	private String mTemplate;

	/**
	 * A role attribute is used for markup or analysis. In general usage, it is
	 * expected to be free-form, however In some applications It may be used as
	 * a trigger mechanism.
	 * 
	 */
	@Attribute(name = "role", required = false)
	private String mRole;

	/**
	 * Time tag
	 */
	@Attribute(name = "timed", required = false)
	private Integer mTime;

	/**
	 * The template ID
	 */
	@Attribute(name = "id", required = false)
	private int mId;
	/**
	 * The template options by option ID
	 */
	private Map<Integer, Option> mOptions;

	/**
	 * List of all Template Words
	 */
	private List<TemplateWord> mWords = new ArrayList<TemplateWord>();

	/**
	 * A flag to check if this template was initiated or not
	 */
	private boolean mIsInitiated = false;

	/**
	 * The template text split into words
	 */
	private String[] mWordsArray;

	/**
	 * Number of placeholders (questions) in the template
	 */
	private int mQuestionsInTemplate = 0;

	/**
	 * Turns escaped "\n" sequences and line breaks into a " @@ " marker
	 * 
	 * @param newString
	 *            The template text
	 * @return The text with line breaks replaced by the marker
	 */
	private String unEscape(String newString) {
		// Example: "a\nb" written literally as a backslash and n becomes "a @@ b", so the marker
		// is split out as its own word on spaces.
		return
		// turn escaped "\n" sequences into real line breaks
		newString.replaceAll("\\\\n", "\\\n")
				// replace every line break with the " @@ " marker
				.replaceAll("\\\n", " @@ ");

	}

	/**
	 * @return The Template ID
	 */
	public int getId() {
		return mId;
	}

	/**
	 * 
	 * @return The number of questions in the template
	 */
	public int getQuestionsInTemplate() {
		return mQuestionsInTemplate;
	}

	/**
	 * @return The templates role
	 */
	public String getRole() {
		return mRole;
	}

	/**
	 * @return The Template Text
	 */
	public String getTemplate() {
		return mTemplate;
	}

	/**
	 * @return The time allowed for the current template, -1 if not set
	 */
	public int getTime() {
		return mTime != null ? mTime : -1;
	}

	/**
	 * @return List of {@link TemplateWord} that are in the template
	 */
	public List<TemplateWord> getWords() {
		return mWords;
	}

	/**
	 * @return The template words as a String Array
	 */
	public String[] getWordsArray() {
		return mWordsArray;
	}

	/**
	 * An initiation method, this will init & set all the template data into it's
	 * relevant methods
	 * 
	 * @param optionList
	 *            List of all the options for the Template
	 */
	public void init(List<Option> optionList) {
		if (!mIsInitiated) {
			// Init the Templates Options
			mOptions = new HashMap<Integer, Option>();
			// Consecutive spaces produce empty words in the array.
			mWordsArray = unEscape(mTemplate).split(SPACE_DELIMITER);
			for (Option option : optionList) {
				// Options are initialised and indexed by id before the words are walked, so each
				// placeholder can find its option.
				option.initOptions();
				mOptions.put(option.getId(), option);
			}
			// Go over all the template words
			for (String templateWord : mWordsArray) {
				TemplateWord word = new TemplateWord(templateWord);
				mWords.add(word);
				// If they are place holders set their options
				if (word.isPlaceHolder()) {
					// Get the count of all the questions in the template
					mQuestionsInTemplate++;
					// Get the Option of the word by it's ID
					Option option = mOptions.get(word.getId());
					// Set the correct answer
					word.setCorrectAnswer(option.getCorrectOption());
					// Set the possible answers
					word.setPossibleAnswers(option.getValues());
				}
			}
			// The flag makes later calls no-ops, so a different option list passed afterwards is
			// ignored.
			mIsInitiated = true;
		}
	}

	/**
	 * Is a template holding a question or is just a simple set of texts
	 * 
	 * @return true if the template contains a placeholder
	 */
	public boolean isQuestion() {
		// Matches an underscore followed by digits, for example "_12".
		Pattern questionPattern = Pattern.compile("_([0-9])+");
		Matcher matcher = questionPattern.matcher(mTemplate);
		return matcher.find();
	}

	/**
	 * @return Does this template has a time property
	 */
	public boolean isTimed() {
		return getTime() != -1;
	}
}
