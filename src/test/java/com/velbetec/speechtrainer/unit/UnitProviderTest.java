/*
 * Checks that unit data is built from the XML files in a downloaded unit's directory. Setup saves
 * unit 4242 of type SpeakV3 to unit storage, gives UnitProvider that storage and copies five test
 * resources into the unit's directory. getUnitData then parses them into a LessonUnit. A
 * Listen.xml without a speaker must make getUnitData return null and delete the unit's directory.
 */
package com.velbetec.speechtrainer.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A downloaded unit's files read by the builder registered for its type, the way the unit screens
 * ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitProviderTest {

    private static final long UNIT_ID = 4242;

    @Before
    public void storeDownloadedUnit() throws IOException {
        Unit unit = new Unit(UNIT_ID, "Greetings", "", "SpeakV3", "Basic", 1, true, 1, null);
        TrainerApplication.getUnitStorage().saveUnits("test-1", new Unit[] { unit });
        UnitProvider.setStorage(TrainerApplication.getUnitStorage());
        for (String name : new String[] { "InteractiveDialog.xml", "Listen.xml", "Quiz.xml", "Vocabulary.xml", "Strings.xml" })
            copyToUnit(name, name);
    }

    @Test
    public void lessonIsReadFromItsFiles() {
        LessonUnit lesson = (LessonUnit) UnitProvider.getInstance().getUnitData(UNIT_ID);

        // The expected counts and ids below are the ones written in the copied test resources;
        // changing a resource means changing these numbers.
        DialogNodeDeviceSide root = lesson.deviceTree.roots[0];
        assertEquals(2, root.userOptions.length);
        assertEquals(3, root.userOptions[0].nextNode.sentences[0].stringId);
        assertEquals(2, root.getLeafUserOptions().size());
        Subtitle second = lesson.subtitleFile.sentences[1];
        assertEquals(2, second.stringId);
        assertEquals(2, second.speakerIndex);
        assertEquals(1500, second.startTimeMs);
        assertEquals(2, lesson.quiz.getQuestions().get(0).getAnswers().size());
        ReferredSentence referred = lesson.vocabulary.getWords().get(0).getReferredSentences().get(0);
        assertEquals(2, referred.getSentenceId());
        assertArrayEquals(new int[] { 0, 3 }, referred.getWordIndexes());
    }

    @Test
    public void subtitleWithoutSpeakerDropsTheUnitAndItsFiles() throws IOException {
        // Overwrites the good Listen.xml copied in setup, which is why copyToUnit copies with
        // REPLACE_EXISTING.
        copyToUnit("ListenNoSpeaker.xml", "Listen.xml");

        assertNull(UnitProvider.getInstance().getUnitData(UNIT_ID));
        assertFalse(new File(Unit.getUnitDirectory(UNIT_ID)).exists());
    }

    private void copyToUnit(String resource, String name) throws IOException {
        // mkdirs is needed for the first copy; later calls find the directory already there.
        File dir = new File(Unit.getUnitDirectory(UNIT_ID));
        dir.mkdirs();
        // Resources are looked up relative to this class's package; a missing one gives a null
        // stream, and Files.copy then throws.
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
