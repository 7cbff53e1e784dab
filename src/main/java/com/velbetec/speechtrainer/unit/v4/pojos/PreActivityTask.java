package com.velbetec.speechtrainer.unit.v4.pojos;

import g.a.a.a_2;
import g.a.a.d_2;
import g.a.a.o;

/**
 * 
 * Represents a single pre-activity task.
 * 
 */
@o(name = "Task")
public class PreActivityTask {

	@a_2(name = "id")
	private int mId;

	@a_2(name = "title")
	private String mTitle;

	@a_2(name = "icon")
	private String mIconPath;

	@d_2(name = "Location")
	private String mXmlDefinitionLocation;

	@a_2(name = "lockedBy", required = false)
	private Integer mLockedBy;

	public String getIconPath() {
		return mIconPath;
	}

	public int getId() {
		return mId;
	}

	public int getLockedByTaskId() {
		// Unboxing throws NullPointerException when lockedBy is absent; check hasLocker first.
		return mLockedBy;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getXmlDefinitionLocation() {
		return mXmlDefinitionLocation;
	}

	public boolean hasLocker() {
		return mLockedBy != null;
	}
}
