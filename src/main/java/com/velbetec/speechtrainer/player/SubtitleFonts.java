package com.velbetec.speechtrainer.player;

import app.logging.LogKt;

import com.velbetec.speechtrainer.TrainerApplication;

public final class SubtitleFonts {

	/**
	 * Applies only when branding enables it; null text keeps the size. Over 65 characters keeps
	 * it, 46 to 65 gives x1.25, 45 or less gives x1.5 (e.g. 20 px becomes 30 px).
	 */
	public static final float scaleFontSize(String text, float origTextSize) {
        if (text != null){
        if (TrainerApplication.getBranding().isFontSizeIncreasedForShortSentences()) {
        	LogKt.debug( "SubtitleFontSize" + "origTextSize: " + origTextSize );
        	if (text.length() > 65) {
        		// Long sentence: Show in small font (original size)
        		LogKt.debug( "SubtitleFontSize" + "Long sentence, show in small (original size) font" );
        	} else if (text.length() > 45) {
        		// Medium-length sentence: show in medium font (25% larger than original font)
        		LogKt.debug( "SubtitleFontSize" + "Medium sentence, show in medium font" );
        		return origTextSize * 1.25f;
        	} else {
        		// Short sentence: Show in large font (50% larger than original font)
        		LogKt.debug( "SubtitleFontSize" + "Short sentence, show in large font" );
        		return origTextSize * 1.5f;
        	}
        }
        }
		return origTextSize;
	}
}
