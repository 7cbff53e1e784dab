/*
 * Base for task elements, giving each a serializable optional id attribute that stays 0 when
 * absent.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;

import java.io.Serializable;

public class Element implements Serializable {

	private static final long serialVersionUID = -2244099214505602534L;

	@Attribute(name = "id", required = false)
	private int mId;

	public int getId() {
		return mId;
	}
}
