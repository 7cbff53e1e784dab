package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Application start/end events POJO.
 */
public class AppStartEndEvent extends ReportEvent {
	/**
	 * Serialized under "type", the same JSON name as the base class's type string, so Gson sees
	 * two fields with one name.
	 */
	@SerializedName("type")
	private int typeCode;

	/**
	 * Create a new AppStartEndEvent.
	 */
	public AppStartEndEvent() {
		super("app_start_end");
	}

	/**
	 * Set the event code.
	 * 
	 * @param typeCode
	 *            The event type code.
	 */
	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

}
