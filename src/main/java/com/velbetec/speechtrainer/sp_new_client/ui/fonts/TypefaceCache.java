/*
 * Process-wide cache of typefaces loaded from app assets and keyed by asset path, so each font
 * file is read from assets once.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

	private static TypefaceCache instance = null;

	private Map<String, Typeface> typefaces;

	private TypefaceCache() {

		typefaces = new HashMap<String, Typeface>();
	}

	public static synchronized TypefaceCache getInstance() {

		if (instance == null)
			instance = new TypefaceCache();
		return instance;
	}

	public Typeface loadTypeface(Context context, String fontPath) {

		Typeface typeface = null;

		// A failed load stores nothing and returns null, so the next call with that path tries
		// again.
		if (typefaces.containsKey(fontPath))
			typeface = typefaces.get(fontPath);
		else
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						fontPath);
				typefaces.put(fontPath, typeface);
			} catch (Exception e) {

			}

		return typeface;

	}

}
