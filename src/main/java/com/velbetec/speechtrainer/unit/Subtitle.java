package com.velbetec.speechtrainer.unit;

/** An immutable subtitle line: a string of the unit, its speaker and when it shows. */
public class Subtitle {
	/** The id of the text in the unit's strings. */
	public final int stringId;

	/** The index of the speaker who says the line. */
	public final int speakerIndex;

	/** When the line shows, in milliseconds from the start of the media. */
	public final int startTimeMs;

	/**
	 * Values are stored as given; nothing checks their ranges or their order.
	 */
	public Subtitle(int stringId, int speakerIndex, int startTimeMs) {
		this.stringId = stringId;
		this.speakerIndex = speakerIndex;
		this.startTimeMs = startTimeMs;
	}
}
