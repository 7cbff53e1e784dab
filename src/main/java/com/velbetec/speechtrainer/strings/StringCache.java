package com.velbetec.speechtrainer.strings;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-language cache of unit strings and unit names.
 */
public class StringCache {
	/**
	 * Holds one cache per language code; it is not synchronized, so loading and lookup should stay
	 * on one thread.
	 */
	private static final Map<String, StringCache> instances = new HashMap<>();
	
	/**
	 * Composite key that combines a string ID and its unit ID.
	 */
	private static class StringKey {
		private final long unitId;
		private final int stringId;
		
		public StringKey(long packId, int stringId) {
			this.unitId = packId;
			this.stringId = stringId;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof StringKey))
				return false;
			
			StringKey key = (StringKey)other;
			return key.stringId == stringId && key.unitId == unitId;
		}

		@Override
		public int hashCode() {
			// Drops the low 8 bits of the unit ID, so units differing only there hash alike;
			// equals still compares both full fields.
			return (int)(unitId >> 8) + stringId;
		}
	}
	
	private final HashMap<StringKey, String> strings = new HashMap<>();
	private final HashMap<Long, String> unitNames = new HashMap<>();
	
	private StringCache() {
	}
	
	/**
	 * Returns null when no cache exists for the current language; unlike forLanguage, this never
	 * loads languages first.
	 */
	public static StringCache current() {
		return instances.get(TrainerApplication.getStatsTracker().getCurrentLanguage());
	}
	
	public static StringCache forLanguage(String language) {
		// Languages load only while the map is empty, so a language supported later gets no cache
		// from this call.
		if (instances.isEmpty())
			loadLanguages();
		
		// May return null if the language is not supported
		return instances.get(language);
	}
	
	/**
	 * Creates a cache for each supported language that has none yet.
	 */
	public static void loadLanguages() {
		List<String> supportedLanguages = TrainerApplication.getStatsTracker().getSupportedLanguages();
		if (supportedLanguages != null) {
			for (String language : supportedLanguages) {
				// Existing caches are kept, so calling this again never drops strings already
				// stored.
				if (!instances.containsKey(language))
					instances.put(language, new StringCache());
			}
		} else {
			Logger.error("SP_ST RES", "The supported languages list is null");
		}
	}

	/**
	 * Get the text for the specified string ID in the specified unit.
	 * @param unitId The ID of the resource unit.
	 * @param stringId The unit-wide unique string ID.
	 * @return The string, or null if it does not exist
	 */
	public synchronized String getString(long unitId, int stringId) {
		// A stored null value looks the same as a missing string and also logs the warning.
		String string = strings.get(new StringKey(unitId, stringId));
		if (string == null)
			Logger.warning("SP_ST RES", "String ID " + stringId + " in unit " + unitId + " does not exist!");
		
		return string;
	}

	public synchronized void putString(long unitId, int stringId, String string) {
		strings.put(new StringKey(unitId, stringId), string);
	}
	
	public synchronized void setUnitName(long unitId, String name) {
		unitNames.put(unitId, name);
		Logger.debug("SP_ST RES", "Added '" + name + " to unit " + unitId);
	}
}
