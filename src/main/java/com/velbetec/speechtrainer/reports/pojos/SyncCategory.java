package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The contract of the SyncCategory object returned from a sync.
 */
@Root(name = "Category")
public class SyncCategory {

	/**
	 * Both attributes are required, so a category element lacking either one fails the parse.
	 */
	@Attribute(name = "id")
	private long id;

	@Attribute(name = "level")
	private int level;

	/**
	 * Get category id.
	 * 
	 * @return The category's id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Get category level.
	 * 
	 * @return The category's level.
	 */
	public int getLevel() {
		return level;
	}
}
