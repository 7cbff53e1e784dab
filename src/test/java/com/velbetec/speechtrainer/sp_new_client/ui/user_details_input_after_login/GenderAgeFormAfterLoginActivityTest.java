/*
 * Drives the post-login gender and age form and checks what it writes to AppSettings. Picking the
 * male icon must reveal the age-group section, and picking the kid group must reveal the save
 * button. Saving must then store MALE and KID, copy the language already set as locale into the
 * ASR report language, and finish the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.AppSettings;
import com.velbetec.speechtrainer.Gender;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the gender and age form after login and language choice. */
@RunWith(RobolectricTestRunner.class)
public class GenderAgeFormAfterLoginActivityTest {

    @Test
    public void genderAndAgeAreStoredAndTheChosenLanguageBecomesTheNativeOne() {
        AppSettings settings = TrainerApplication.getSettings();
        // Set before the form is built so that saving has a language to carry over; after saving,
        // the test expects this same code back as the ASR report language.
        settings.setLocale("vi");
        GenderAgeFormAfterLoginActivity form = Robolectric.buildActivity(GenderAgeFormAfterLoginActivity.class).setup().get();

        form.findViewById(ViewIds.male_icon).performClick();
        assertEquals(View.VISIBLE, form.findViewById(ViewIds.ageGroupFormSection).getVisibility());
        form.findViewById(ViewIds.kidAgeGroup).performClick();
        View save = form.findViewById(ViewIds.saveButton);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        assertEquals(Gender.MALE, settings.getGender());
        assertEquals(AgeGroup.KID, settings.getAgeGroup());
        assertEquals("vi", settings.getUserLanguageForAsrReport());
        assertTrue(form.isFinishing());
    }
}
