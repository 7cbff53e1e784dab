/*
 * Fills in the answer choices on the unit dialog screen. It advances the progress bar by one and
 * writes each user option's cached sentence into the matching text view, with a size fitted to
 * that sentence. It then completes the session step.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.util.TypedValue;

import app.logging.Logger;

import com.velbetec.speechtrainer.dialog.UiCompletionListener;
import com.velbetec.speechtrainer.player.SubtitleFonts;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;

class ShowOptionsTask implements Runnable {
    ShowOptionsTask(SpUnitDialogUiActivity activity, DialogNodeUserSide[] units, UiCompletionListener session) {
        this.activity = activity;
        this.userOptions = units;
        this.session = session;
    }

    final SpUnitDialogUiActivity activity;
    final DialogNodeUserSide[] userOptions;
    final UiCompletionListener session;

    @Override
    public void run() {
        activity.progressBar.setProgress(activity.progressBar.getProgress() + 1);
        // Views at index userOptions.length and above are not touched here.
        for (int i = 0; i < userOptions.length; i++) {
            final DialogNodeUserSide userSideUnit = userOptions[i];
            Logger.debug("SP_ST SpUnitMenuUiActivity", "Will show user option: " + userSideUnit);
            String sentence = StringCache.current().getString(activity.getUnit().owner.id, userSideUnit.sentenceStringId);
            // userSentenceViews must hold at least userOptions.length views, or indexing throws.
            activity.userSentenceViews[i].setText(sentence);
            // scaleFontSize starts from the pixel size of unit_dialog_text_size and adjusts it for
            // this sentence.
            float fontSize = SubtitleFonts.scaleFontSize(sentence, activity.getResources()
                    .getDimensionPixelSize(DimensionResources.unit_dialog_text_size));
            // COMPLEX_UNIT_PX is needed because fontSize is in pixels; the one-argument
            // setTextSize would read it as sp and scale it a second time.
            activity.userSentenceViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        session.onUiOperationComplete();
    }
}
