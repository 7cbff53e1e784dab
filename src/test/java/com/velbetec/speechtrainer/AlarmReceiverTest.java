/*
 * Checks the practice reminder's scheduling through Robolectric's alarm and notification shadows.
 * Writing the interval preference alone must set or clear the alarm, and firing the alarm must
 * post the reminder and schedule the next one. Both tests compute the expected trigger as the
 * start of today, plus the interval in days, plus the time of day.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.util.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The practice reminder: its alarm follows the chosen interval, and the alarm shows the reminder. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The brand's time of day (resource time_of_day_to_notify_at): 18:00. */
    private static final long TIME_OF_DAY = 18L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lists scheduled alarms and can fire one, which the tests do instead of waiting.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * The write is committed at once and the tests read the alarms right after, so the scheduling
     * must happen as the preference changes.
     */
    private void chooseInterval(String days) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("settings_practice_days_interval_key", days).commit();
    }

    @Test
    public void alarmIsSetThatManyDaysOnAtTheTimeOfDayOrNotAtAllForNever() {
        chooseInterval("2");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // For "2" the trigger is the start of today plus 2 × 86,400,000 ms plus 64,800,000 ms,
        // that is 18:00 two days on.
        assertEquals(CalendarUtils.getStartOfDayMillis() + 2 * DAY + TIME_OF_DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The value -1 means never and must clear the alarm rather than schedule one.
        chooseInterval("-1");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmShowsTheReminderAndSetsTheNextOne() {
        chooseInterval("7");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling runs the main-thread work the alarm started, so the notification is posted before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Time to practice", shadowOf(reminder).getContentTitle().toString());
        // After firing, the next alarm is 7 days on from the start of today, at 18:00.
        assertEquals(CalendarUtils.getStartOfDayMillis() + 7 * DAY + TIME_OF_DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
