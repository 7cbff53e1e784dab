/*
 * Lists unit types, each with a lowercase name, and resolves a name string back to its constant.
 */
package com.velbetec.speechtrainer.unit.types;

import java.util.HashMap;
import java.util.Map;

public enum UnitType {

	listen("listen"), sentence("sentence"), branch("branch"), quiz("quiz"), word("word"), unit(
			"unit");

	private final String mName;

	UnitType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Keyed by the names in lowercase, which is how they are declared.
	 */
	private static final Map<String, UnitType> mValueTypeMap = new HashMap<String, UnitType>();

	/**
	 * Keyed by the names with the first letter capitalized.
	 */
	private static final Map<String, UnitType> mValueTypeMap2 = new HashMap<String, UnitType>();

	static {
		for (UnitType type : UnitType.values()) {
			mValueTypeMap.put(type.mName.toLowerCase(), type);
		}
		for (UnitType type : UnitType.values()) {
			String name = type.mName;
			// "listen" becomes "Listen".
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			mValueTypeMap2.put(name, type);
		}
	}

	/**
	 * "quiz" matches in the lowercase map. "Quiz" misses there and is found in the capitalized
	 * map. "QUIZ" matches neither and gives null.
	 */
	public static UnitType getByName(String name) {
		// Names may come in lowercase or capitalized form.
		Map<String, UnitType> map = (mValueTypeMap.get(name) != null ? mValueTypeMap
				: mValueTypeMap2);
		return map.get(name);
	}

}
