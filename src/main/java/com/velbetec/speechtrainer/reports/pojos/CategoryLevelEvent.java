package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A category leveled up event POJO.
 */
public class CategoryLevelEvent extends ReportEvent {
	/**
	 * Sent as a string here, while the sync contract carries category ids as longs.
	 */
	@SerializedName("category_id")
	private String categoryId;

	/**
	 * Defaults to 0 if setNewLevel is never called.
	 */
	@SerializedName("new_level")
	private int newLevel;

	/**
	 * Create a new CategoryLevelEvent.
	 */
	public CategoryLevelEvent() {
		super("category_level");
	}

	/**
	 * Set the new level.
	 * 
	 * @param newLevel
	 *            The new level.
	 */
	public void setNewLevel(int newLevel) {
		this.newLevel = newLevel;
	}

	/**
	 * Set the category id.
	 * 
	 * @param categoryId
	 *            The category id.
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

}
