/*
 * Binds a pre-activity Task element with its title, its icon, the Location element text naming its
 * XML definition, and an optional lockedBy task id.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 
 * Represents a single pre-activity task.
 * 
 */
@Root(name = "Task")
public class PreActivityTask {

	@Attribute(name = "id")
	private int mId;

	@Attribute(name = "title")
	private String mTitle;

	@Attribute(name = "icon")
	private String mIconPath;

	@Element(name = "Location")
	private String mXmlDefinitionLocation;

	@Attribute(name = "lockedBy", required = false)
	private Integer mLockedBy;

	public String getIconPath() {
		return mIconPath;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Unboxes mLockedBy, so callers check hasLocker first; with no lockedBy attribute this throws
	 * NullPointerException.
	 */
	public int getLockedByTaskId() {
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
