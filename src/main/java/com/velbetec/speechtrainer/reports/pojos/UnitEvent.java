package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * A start/end unit event POJO.
 */
public class UnitEvent extends ReportEvent {

	@SerializedName("unit_id")
	private long unitId;

	/**
	 * Serialized under "type" like the base class's event type string, so both fields map to one
	 * JSON name.
	 */
	@SerializedName("type")
	private int type;

	/**
	 * Create a new UnitEvent.
	 */
	public UnitEvent() {
		super("unit_start_end");
	}

	/**
	 * Set the event type.
	 * 
	 * @param type
	 *            The event type code.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Set the unit id.
	 * 
	 * @param unitId
	 *            The unit id.
	 */
	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

}
