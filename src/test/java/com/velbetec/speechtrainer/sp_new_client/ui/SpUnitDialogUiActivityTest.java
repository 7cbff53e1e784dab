/*
 * Runs a spoken dialog end to end against a RecognizerStandIn and checks both the per-step scores
 * and the stored lesson score. The recognizer is started before the practice run and closed in
 * finally. The dialog screen is staged on branch 1, and the test waits for it to start the script
 * screen. LiveSession then holds one score per step, and building the script screen stores their
 * average for the lesson.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.unit.UnitInfo;

import asr.stub.RecognizerStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A spoken dialog: each step's audio goes over SIP/MRCP/RTP to the recognizer stand-in, whose
 * answer scores the step and its words; the script screen that follows stores the scores.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpUnitDialogUiActivityTest {

    @Test
    public void recognizedStepsAreScoredAndStored() throws Exception {
        // Started before the app so it is listening when the first step's audio is sent; the
        // finally block closes it even when an assertion fails.
        RecognizerStandIn recognizer = RecognizerStandIn.start(8060);
        try {
            Application app = PracticeRun.start();

            Robolectric.buildActivity(SpUnitDialogUiActivity.class,
                    PracticeRun.stage(app, SpUnitDialogUiActivity.class, "unitDialog").putExtra("BRANCH", 1)).setup();
            // Returns null if no activity starts within the given limit, which the next assertion
            // reports as a dialog that never ended.
            Intent next = PracticeRun.nextStarted(app, 60);

            assertNotNull("the dialog did not end", next);
            assertEquals(SpDialogScriptUiActivity.class.getName(), next.getComponent().getClassName());
            List<UnitInfo> scores = LiveSession.instance.getScores();
            // Branch 1 takes each step's first option: "I am fine, thank you." then "I am from Spain."
            assertEquals(2, scores.size());
            assertEquals(2, scores.get(0).unit.sentenceStringId);
            assertEquals(5, scores.get(1).unit.sentenceStringId);
            for (UnitInfo score : scores) {
                // Each step score must lie in the range 1 to 4.
                assertTrue(score.position >= 1 && score.position <= 4);
                assertEquals(score.unit.sentenceStringId == 2 ? 5 : 4, score.resources.length);
            }
            // Building the script screen stores the session's scores, so its setup must come
            // before the stored score is read.
            Robolectric.buildActivity(SpDialogScriptUiActivity.class, next).setup();
            // The lesson score stored for branch 1 must equal the session's average, within 0.01.
            assertEquals(LiveSession.instance.averageScore(),
                    TrainerApplication.getNetworkClient().scoreOfLesson(LiveSession.instance.unit.owner, 1), 0.01);
        } finally {
            recognizer.close();
        }
    }
}
