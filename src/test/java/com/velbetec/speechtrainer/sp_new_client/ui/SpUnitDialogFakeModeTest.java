package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.unit.UnitInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The double-answer dialog (its intro, then both answers of each step offered at once) in the
 * code's fake mode, switched on as the debug settings do: no recognizer runs, the simulated
 * connector's recognizer picks and scores an answer, and the script stores the score.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpUnitDialogFakeModeTest {

    @Test
    public void fakeRecognizerScoresAndStoresTheDoubleDialog() throws Exception {
        Application app = PracticeRun.start();
        // Written to the key the debug setting uses, before the intro starts, so the dialog runs
        // in fake mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_fake_mode_key", true).commit();
        Robolectric.buildActivity(SpDoubleAnswerIntroUiActivity.class,
                PracticeRun.stage(app, SpDoubleAnswerIntroUiActivity.class, "doubleAnswerIntro").putExtra("BRANCH", 8))
                .setup().get().findViewById(ViewIds.next).performClick();
        Intent dialog = PracticeRun.nextStarted(app, 5);
        // The intro starts the dialog marked as double.
        assertTrue(dialog.getBooleanExtra("DOUBLE_DIALOG", false));

        Robolectric.buildActivity(SpUnitDialogUiActivity.class, dialog).setup();
        // The dialog runs by itself, with 60 as the wait for the screen it starts when it ends.
        Intent next = PracticeRun.nextStarted(app, 60);

        assertNotNull("the dialog did not end", next);
        // The fake recognizer answers with the second answer offered: "Not so good today.", which
        // ends the dialog.
        List<UnitInfo> scores = LiveSession.instance.getScores();
        // One score only, because the answer picked ends the dialog after its first step.
        assertEquals(1, scores.size());
        assertEquals(4, scores.get(0).unit.sentenceStringId);
        // The grade set for the fake answer stays from 2 to 4.
        assertTrue(scores.get(0).position >= 2 && scores.get(0).position <= 4);
        Robolectric.buildActivity(SpDialogScriptUiActivity.class, next).setup();
        // Building the script stores the run. The lesson score for dialog 8 is then the average of
        // a single grade, which is that grade itself.
        assertEquals(scores.get(0).position,
                TrainerApplication.getNetworkClient().scoreOfLesson(LiveSession.instance.unit.owner, 8), 0.01);
    }
}
