package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A base POJO for application report events.
 */
public abstract class ReportEvent {
	/**
	 * Never set by the constructor; it stays 0 until setTimestamp is called.
	 */
	@SerializedName("timestamp")
	private long timestamp;

	@SerializedName("type")
	private String type;

	/**
	 * Create a new report event.
	 * 
	 * @param type
	 *            The event type string.
	 */
	public ReportEvent(final String type) {
		// The type string set by each subclass constructor identifies the event kind in the JSON.
		this.type = type;
	}

	/**
	 * Set the POJO timestamp.
	 * 
	 * @param timestamp
	 *            The timestamp of the event.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
