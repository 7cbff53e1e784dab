/*
 * Both flags are read once, in the constructor, through ConfigResourceIds; the getters return only
 * those stored values.
 */
package com.velbetec.speechtrainer.branding;

import android.content.res.Resources;

import com.velbetec.speechtrainer.ConfigResourceIds;

/**
 * The brand's switches, read once from its bool resources.
 */
public class ProjectBranding {

	private final boolean fontSizeIncreasedForShortSentences;
	private final boolean quizButtonHiddenInNonTestUnits;

	public ProjectBranding(Resources resources) {
		// getBoolean throws Resources.NotFoundException when the id names no bool resource, so
		// construction fails rather than falling back to a default.
		fontSizeIncreasedForShortSentences = resources.getBoolean(ConfigResourceIds.isFontSizeInDialogBubblesIncreasedForShortSentences);
		quizButtonHiddenInNonTestUnits = resources.getBoolean(ConfigResourceIds.isQuizButtonHiddenInNonTestUnits);
	}

	public boolean isFontSizeIncreasedForShortSentences() {
		return fontSizeIncreasedForShortSentences;
	}

	public boolean isQuizButtonHiddenInNonTestUnits() {
		return quizButtonHiddenInNonTestUnits;
	}
}
