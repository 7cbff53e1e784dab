package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A section simplex can be Either an Option simplex <--OR--> a Template simplex
 * 
 * 
 */
@Root(name = "Section")
public class Section {

	/**
	 * TAG of simplex ID
	 */
	@Attribute(name = "id")
	private int mId;

	/**
	 * Time - if set, will be the max time allowed to answer the simplex
	 * operation.
	 */
	@Attribute(name = "timed", required = false)
	private Integer mTimed;

	/**
	 * displayed as the basis for the simplex operation. can be either an image,
	 * a speech segment or both
	 */
	@Element(name = "Media", required = false)
	private Media mMedia;

	/**
	 * defines the correct user's answer and the other possible answers
	 */
	@Element(name = "Option")
	private Option mOption;

	/**
	 * describes the words (if any) to leave as-is, and the placeholders where
	 * the user's choice is to be inserted
	 */
	@Element(name = "Template")
	private Template mTemplate;

	/**
	 * @return simplex ID
	 */
	public int getId() {
		return this.mId;
	}

	/**
	 * @return The correct word (the first option value)
	 */
	public String getCorrectWord() {
		// The first option value is taken as the correct word; this throws if there are no values.
		return mOption.getValues()[0];
	}

	/**
	 * @return The simplex media
	 */
	public Media getMedia() {
		return mMedia;
	}

	/**
	 * @return The simplex Option
	 */
	public Option getOption() {
		return mOption;
	}

	/**
	 * @return The option values split into single letters
	 */
	public String[] getOptionBank() {
		List<String> bank = new ArrayList<String>();
		// The values are copied into a new list, since the fixed-size list from Arrays.asList
		// cannot be changed.
		bank.addAll(Arrays.asList(mOption.getValues()));
		for (int index = 0; index < bank.size(); index++) {
			// Multi-letter entries are removed and their letters appended at the end. Example:
			// ["a","cat"] becomes ["a","c","a","t"]. The appended letters are revisited but stay
			// as they are.
			if (bank.get(index).length() > 1) {
				char[] word = bank.get(index).toCharArray();
				bank.remove(index);
				// the next entry has moved into this position
				index--;
				for (char letter : word) {
					bank.add(String.valueOf(letter));
				}
			}
		}
		return bank.toArray(new String[0]);
	}

	/**
	 * @return The position for the options Id from option
	 */
	public String getPlaceHolder() {
		// Example: option id 3 gives "_3". indexOf also matches the start of "_31", so ids sharing
		// a prefix can collide.
		return "_" + String.valueOf(getOption().getId());
	}

	/**
	 * Deriving the index of the location of a placeholder within a section.
	 * The placeholder is identical to the location in the template
	 * 
	 * @return The start index of the placeholder in the template text, or -1
	 */
	public int getStartIndexOfPlaceholderInTemplate() {
		String placeholder = getPlaceHolder();
		return getTemplate().getTemplate().indexOf(placeholder);
	}

	/**
	 * @return The simplex Template
	 */
	public Template getTemplate() {
		return mTemplate;
	}

	/**
	 * @return Number of time that the section allows
	 */
	public int getTime() {
		return mTimed != null ? mTimed : -1;
	}

	/**
	 * @return Does this simplex contains media
	 */
	public boolean hasMedia() {
		return mMedia != null;
	}

	/**
	 * @return If this simplex is timed
	 */
	public boolean isTimed() {
		return getTime() != -1;
	}

}
