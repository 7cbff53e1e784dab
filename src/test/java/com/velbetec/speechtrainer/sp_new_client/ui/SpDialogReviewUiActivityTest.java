/*
 * Checks the dialog review against a best score stored earlier. One session with grades 3 and 3 is
 * saved as dialog 1, and a weaker live session with grades 1 and 2 is set as the current run. The
 * script screen on branch 1 then starts the review, and the test reads the grade, high score and
 * weak-sentence count the review shows.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.LiveSession;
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
 * After a dialog the script stores its scores and hands the stored best of that dialog to the
 * review, which shows this run's grade, the high score it did not beat and the weak sentences.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpDialogReviewUiActivityTest {

    @Test
    public void reviewShowsGradeAgainstStoredHighScore() throws Exception {
        // Registers a guest and downloads the practice unit, so the unit's dialog tree is
        // available below.
        Application app = PracticeRun.start();
        LessonUnit lesson = (LessonUnit) UnitProvider.getInstance().getUnitData(PracticeRun.UNIT);
        // The stored best for dialog 1: both steps graded 3.
        TrainerApplication.getNetworkClient().saveLiveSession(session(lesson, 3, 3), 1);
        // The run being reviewed. With grades 1 and 2 it averages 1.5, which the expected two
        // stars show is rounded up.
        LiveSession.instance = session(lesson, 1, 2);

        Activity script = Robolectric.buildActivity(SpDialogScriptUiActivity.class,
                PracticeRun.stage(app, SpDialogScriptUiActivity.class, "dialogScript").putExtra("BRANCH", 1)).setup().get();
        // Tapping next moves on from the script screen; nextStarted waits up to 5 s for the review
        // to be started.
        script.findViewById(ViewIds.next).performClick();
        Intent next = PracticeRun.nextStarted(app, 5);
        assertNotNull(next);
        Activity review = Robolectric.buildActivity(SpDialogReviewUiActivity.class, next).setup().get();

        assertEquals("Dialog 1/8", ((TextView) review.findViewById(ViewIds.title)).getText().toString());
        assertEquals(2, ((ImageView) review.findViewById(ViewIds.dialog_stars_grade)).getDrawable().getLevel());
        // The stored best of 3 beats this run's 2, so the high-score notification is shown with
        // three stars.
        assertEquals(View.VISIBLE, review.findViewById(ViewIds.high_score_notification).getVisibility());
        assertEquals(3, ((ImageView) review.findViewById(ViewIds.high_score_stars_grade)).getDrawable().getLevel());
        // Both of this run's steps, graded 1 and 2, are expected to count as weak sentences.
        assertEquals("2", ((TextView) review.findViewById(ViewIds.low_grade_sentences_num)).getText().toString());
    }

    /** A run through the dialog's first branch with the given grades of its two steps. */
    private static LiveSession session(LessonUnit lesson, int first, int second) {
        // Follows the first user option from the root to the second step. This needs a root with
        // at least one option whose nextNode is set.
        LiveSession session = new LiveSession(lesson);
        DialogNodeDeviceSide root = lesson.deviceTree.roots[0];
        DialogNodeDeviceSide step2 = root.userOptions[0].nextNode;
        session.addScore(new UnitInfo(root, root.userOptions[0], first, null, false));
        session.addScore(new UnitInfo(step2, step2.userOptions[0], second, null, false));
        return session;
    }
}
