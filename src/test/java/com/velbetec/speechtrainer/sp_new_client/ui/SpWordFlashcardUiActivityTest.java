/*
 * Walks from the dialog script to the word flashcards and back. The test seeds LiveSession with
 * two answered steps of the lesson's tree and serves a Spanish strings file through
 * StartApp.standIn(). It switches the locale to "es" and builds the script screen on branch 1.
 * tapWordIn reads the HTML loaded into a sentence's web view, finds its first word link, and hands
 * that link to the view's WebViewClient as a tap would. It then builds the flashcard from the
 * intent this starts. The card texts, its back behaviour and the script's title are then checked.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.LiveSession;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The dialog script links each vocabulary word in its sentences; a tap on a link opens that word's
 * flashcard, back returns to the same script, and the next word's link opens its own card. The
 * script's translation line comes from the remote strings that the LMS stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpWordFlashcardUiActivityTest {

    private static final Pattern LINK = Pattern.compile("href='(sp://word/[0-9/]+)'");

    @Test
    public void scriptLinksStepThroughTheWordCardsAndTranslates() throws Exception {
        Application app = PracticeRun.start();
        // Serves a Spanish strings file for the unit that translates sentence id 2, the first
        // answer, so the script has a translation to show.
        StartApp.standIn().putFile("strings/" + PracticeRun.UNIT + "/Strings-es.xml",
                "<Strings><String id=\"2\">Estoy bien, gracias.</String></Strings>".getBytes(StandardCharsets.UTF_8));
        // The locale is set before the script is built, so the script asks for the "es" strings.
        TrainerApplication.getSettings().setLocale("es");
        LessonUnit lesson = (LessonUnit) UnitProvider.getInstance().getUnitData(PracticeRun.UNIT);
        DialogNodeDeviceSide root = lesson.deviceTree.roots[0];
        // The second step is the node reached through the first step's first option, the same path
        // branch 1 follows.
        DialogNodeDeviceSide step2 = root.userOptions[0].nextNode;
        LiveSession.instance = new LiveSession(lesson);
        // Seeds one score per step, 3 for the first and 2 for the second, so the script has two
        // answered sentences to list.
        LiveSession.instance.addScore(new UnitInfo(root, root.userOptions[0], 3, null, false));
        LiveSession.instance.addScore(new UnitInfo(step2, step2.userOptions[0], 2, null, false));
        Activity script = Robolectric.buildActivity(SpDialogScriptUiActivity.class,
                PracticeRun.stage(app, SpDialogScriptUiActivity.class, "dialogScript").putExtra("BRANCH", 1)).setup().get();
        ListView lines = script.findViewById(ViewIds.dialog_script);
        // Row 1 holds the first answered sentence, whose translation arrives from the server after
        // the screen is built.
        TextView translation = lines.getChildAt(1).findViewById(ViewIds.sentence_translation);
        // Waits for the remote strings to arrive, up to a limit of 20, before the text is
        // compared.
        PracticeRun.settle(() -> translation.getText().length() > 0, 20);
        assertEquals("Estoy bien, gracias.", translation.getText().toString());

        Activity card = tapWordIn(app, lines, 1);
        assertEquals("fine", text(card, ViewIds.title));
        assertEquals("In good health.", text(card, ViewIds.definition));
        assertEquals("\"I am fine, thank you.\"", text(card, ViewIds.sentence));
        // Back only finishes the card: no new activity starts, and the script keeps its "Dialog
        // 1/n" title, where n is the lesson's dialog count.
        card.onBackPressed();
        assertTrue(card.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Dialog 1/" + SqliteScoresRepository.dialogCount(lesson), text(script, ViewIds.title));

        // Row 3 holds the second answered sentence, whose first link opens the card for "Spain".
        card = tapWordIn(app, lines, 3);
        assertEquals("Spain", text(card, ViewIds.title));
        assertEquals("\"I am from Spain.\"", text(card, ViewIds.sentence));
    }

    /** Taps the word link of the sentence in the given line, and opens the card it starts. */
    private static Activity tapWordIn(Application app, ListView lines, int line) {
        // Only the first link in the sentence is followed, so a row with several words always
        // opens the first one's card.
        WebView sentence = lines.getChildAt(line).findViewById(ViewIds.sentence);
        Matcher link = LINK.matcher(shadowOf(sentence).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // Calls the client directly with the link's URL, as a tap on the link would; the card is
        // the activity this starts.
        shadowOf(sentence).getWebViewClient().shouldOverrideUrlLoading(sentence, link.group(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SpWordFlashcardUiActivity.class, next).setup().get();
    }

    /**
     * Reads the text of the view with that id, which must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
