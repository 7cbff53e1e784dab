/*
 * Maps unit type strings to factories that create an ItemCursor for a unit. UnitBuilder looks one
 * up per build.
 */
package com.velbetec.speechtrainer.unit.builders;

import com.velbetec.speechtrainer.unit.Unit;

import java.util.HashMap;

public class UnitBuilderRegistry {
	
	private static final HashMap<String, BuilderFactory> registry = new HashMap<String, BuilderFactory>();
	
	public static ItemCursor getBuilder(Unit unit) {
		// An unregistered type makes get return null, so create throws NullPointerException.
		return registry.get(unit.type).create(unit);
	}
	
	public interface BuilderFactory {
		ItemCursor create(Unit unit);
	}
	
	public static void register(String type, BuilderFactory factory) {
		// A second registration for the same type replaces the first.
		registry.put(type, factory);
	}
	
	public static String[] getRegisteredNames() {
		return registry.keySet().toArray(new String[0]);
	}
}
