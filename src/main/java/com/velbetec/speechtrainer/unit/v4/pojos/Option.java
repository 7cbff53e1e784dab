/*
 * Binds an Option element whose text holds pipe-separated values, the first of which is the
 * correct one.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.io.Serializable;

@Root(name = "Option")
public class Option implements Serializable {

	private static final long serialVersionUID = -2092217569658676310L;

	/**
	 * String.split takes a regex, so the backslashes make the pipe literal.
	 */
	public static final String DELIMITER = "\\|";

	@Text
	private String mText;

	@Attribute(name = "id")
	private int mId;

	private String mCorrectOption = null;

	private String[] mValues = null;

	public String getCorrectOption() {
		return mCorrectOption;
	}

	public int getId() {
		return mId;
	}

	public String[] getValues() {
		if (mValues == null) {
			initOptions();
		}
		return mValues;
	}

	/**
	 * For text cat|dog|cow this yields three values and sets the correct option to cat.
	 * getCorrectOption stays null until this runs.
	 */
	public void initOptions() {
		mValues = mText.split(DELIMITER);

		if (mValues != null) {
			mCorrectOption = mValues[0];
		}
	}
}
