package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The contract of the SyncResult object returned from a sync.
 */
@Root(name = "Result")
public class SyncResult {

	/**
	 * Inline and optional, so an empty response leaves this list null rather than empty; callers
	 * must check for null.
	 */
	@ElementList(entry = "Category", inline = true, required = false)
	private List<SyncCategory> categories;

	/**
	 * Required, unlike the lists: a result without LastSync fails the whole parse.
	 */
	@Element(name = "LastSync")
	private long timestamp;

	@ElementList(entry = "Unit", inline = true, required = false)
	private List<SyncUnit> units;

	/**
	 * Get list of categories in this sync result.
	 * 
	 * @return list of categories.
	 */
	public List<SyncCategory> getCategories() {
		return categories;
	}

	/**
	 * Get timestamp for synchronizing.
	 * 
	 * @return timestamp for synchronizing.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Get list of units in this sync result.
	 * 
	 * @return list of units.
	 */
	public List<SyncUnit> getUnits() {
		return units;
	}
}
