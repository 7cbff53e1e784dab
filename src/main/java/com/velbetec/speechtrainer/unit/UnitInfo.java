/*
 * Holds the final references that describe one dialog unit: device-side and user-side nodes, a
 * position, recognized words and a locked flag.
 */
package com.velbetec.speechtrainer.unit;

import com.velbetec.speechtrainer.mrcp.response.RecognitionResult.RecognizedWord;

public class UnitInfo {

	final public DialogNodeDeviceSide type;
	final public DialogNodeUserSide unit;
	final public int position;
	final public RecognizedWord[] resources;
	final public boolean locked;

	public UnitInfo(DialogNodeDeviceSide type, DialogNodeUserSide unit,
			int position, RecognizedWord[] resources, boolean locked) {
		this.type = type;
		this.unit = unit;
		this.position = position;
		this.resources = resources;
		this.locked = locked;
	}

	/**
	 * Appends ".wav" to the user-side node's optionNodeId, so an id of 17 gives "17.wav".
	 */
	public String getAudioFileName() {
		return unit.optionNodeId + ".wav";
	}

}
