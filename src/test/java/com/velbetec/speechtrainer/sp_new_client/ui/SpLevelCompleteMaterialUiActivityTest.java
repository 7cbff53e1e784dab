/*
 * Stores two results for the practice unit: a dialog session graded 3 and 2, saved as dialog 1,
 * and a quiz summary with three questions and two right answers. It then opens the new
 * level-complete screen, its share screen and the older level-complete screen from the same
 * levelComplete stage. The texts expected on each screen come from the category name "Practice"
 * and the unit name "Greetings" that PracticeRun puts on the LMS.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.ListeningSummary;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * With the unit's dialog and quiz results stored, level complete grades the level from both and
 * its share button opens the share screen; the older level complete screen shows the same level.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpLevelCompleteMaterialUiActivityTest {

    @Test
    public void levelIsGradedAndShareOpens() throws Exception {
        // The guest registration and the download must be finished before the unit's dialog tree
        // can be read.
        Application app = PracticeRun.start();
        LessonUnit lesson = (LessonUnit) UnitProvider.getInstance().getUnitData(PracticeRun.UNIT);
        DialogNodeDeviceSide root = lesson.deviceTree.roots[0];
        DialogNodeDeviceSide step2 = root.userOptions[0].nextNode;
        LiveSession dialog = new LiveSession(lesson);
        dialog.addScore(new UnitInfo(root, root.userOptions[0], 3, null, false));
        dialog.addScore(new UnitInfo(step2, step2.userOptions[0], 2, null, false));
        // Saved as dialog 1, the same number the level screen reads back for the speaking grade.
        TrainerApplication.getNetworkClient().saveLiveSession(dialog, 1);
        // The quiz result is stored for the lesson's owner with a timestamp; three questions with
        // two right give the two-thirds share that both screens grade.
        TrainerApplication.getNetworkClient().setSession(lesson.owner,
                new ListeningSummary(PracticeRun.UNIT, 3, 2, System.currentTimeMillis()));

        Activity level = Robolectric.buildActivity(SpLevelCompleteMaterialUiActivity.class,
                PracticeRun.stage(app, SpLevelCompleteMaterialUiActivity.class, "levelComplete")).setup().get();
        // Speaking: dialog 1 graded 2.5, rounded up to 3 stars; quiz: 66% is 2 stars; together 2.
        assertEquals("Practice", text(level, ViewIds.category_name));
        assertEquals("Greetings", text(level, ViewIds.level_name_text));
        // "Good job!" is the message for the combined grade of two stars.
        assertEquals("Good job!", text(level, ViewIds.level_score_message));
        // Tapping share starts the share screen, and the test reads that intent from the
        // application's queue.
        level.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        Activity shareScreen = Robolectric.buildActivity(SpShareLevelCompleteUiActivity.class, share).setup().get();
        // The share text combines the level number with the category name that PracticeRun gave
        // the LMS.
        assertEquals("I completed level 1 of Practice!", text(shareScreen, ViewIds.completed_level));

        // The older screen receives the same stage intent, so it reads the same stored results.
        Activity older = Robolectric.buildActivity(SpLevelCompleteUiActivity.class,
                PracticeRun.stage(app, SpLevelCompleteUiActivity.class, "levelComplete")).setup().get();
        assertEquals("Level 1 complete", text(older, ViewIds.level_complete_txt));
        // Here the same two out of three appears as 67%, so this screen rounds 66.7 to the nearest
        // whole number.
        assertEquals("67%", text(older, ViewIds.quiz_percent));
    }

    /**
     * Throws if the id is missing from the activity or if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
