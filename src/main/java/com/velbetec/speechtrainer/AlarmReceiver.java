/*
 * Schedules and shows the practice reminder. scheduleAlarm sets one RTC alarm whose PendingIntent
 * targets this receiver. onReceive clears the old reminder and calls showNotification, which posts
 * a new one and calls scheduleAlarm with isAfterNotification true, so each firing plans the next.
 * The next time is the stored last-trigger day plus the frequency in days plus the time-of-day
 * offset from AppSettings.
 */
package com.velbetec.speechtrainer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import app.logging.LogKt;
import app.logging.Logger;
import app.util.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as showNotification, so only the reminder is removed.
        nm.cancel(REMINDER_NOTIFICATION_ID);
    }

    public static void scheduleAlarm(Context context, boolean isAfterNotification) {
        if (isAfterNotification) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            // Records today's start of day as the last trigger, which computeAlarmTime counts the
            // next interval from.
            editor.putLong(LAST_TIME_ALARM_TRIGGERED_PREFERENCE, CalendarUtils.getStartOfDayMillis());
            editor.commit();
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 
                                                          ALARM_RECEIVER_IMAGINARY_ID,
                                                          intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Get the AlarmManager service
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent matches any earlier one by request code and target, so this drops a
        // pending alarm and at most one stays set.
        am.cancel(sender);

        long time = computeAlarmTime(context);
        // A result of -1, from missing settings or a negative frequency, leaves no alarm, since
        // the old one was just cancelled.
        if (time > 0) {
            LogKt.debugWithTag(LOG_TAG, "Will set alarm to " + new Date(time).toString());
            // RTC is wall-clock time and does not wake the device. The alarm fires once, and
            // showNotification sets the next one.
            am.set(AlarmManager.RTC, time, sender);
            return;
        }

        LogKt.debugWithTag(LOG_TAG, "Will NOT set alarm");
    }

    public static void showNotification(Context context) {
        // launch the app when tapping notification
        PackageManager packageManager = context.getPackageManager();
        Intent requestedIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, requestedIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default_channel");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setTicker(context.getText(TrainerStrings.need_practice_notification_text));

        notificationBuilder.setContentTitle(context.getString(TrainerStrings.need_practice_notification_title));
        notificationBuilder.setContentText(context.getText(TrainerStrings.need_practice_notification_text));
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(TrainerDrawables.notification_icon);

        Notification notification = notificationBuilder.build();

        NotificationManager nm = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            nm.notify(REMINDER_NOTIFICATION_ID, notification);
        }

        // reschedule the alarm
        scheduleAlarm(context, true);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(ALARM_RECEIVER_SHARED_PREFERENCES_NAME, 
                                            Context.MODE_PRIVATE);
    }

    private static long computeAlarmTime(Context context) {
        AppSettings settings = TrainerApplication.getSettings();

        if (settings == null) return -1;

        int days = settings.getPracticeReminderFrequencyInDays();
        if (days >= 0) {
            // 24L makes the product long, since 25 days is 2,160,000,000 ms, past the int limit of
            // 2,147,483,647. Days 2 and an offset of 32,400,000 give last day start + 172,800,000
            // + 32,400,000.
            return getLastAlarmTime(context) + (days * 24L * 60 * 60 * 1000) + settings.getTimeOfDayToNotifyAt();
        }

        return -1;
    }

    private static long getLastAlarmTime(Context context) {
        Calendar c = CalendarUtils.toCalendar(getPreferences(context).
            getLong(LAST_TIME_ALARM_TRIGGERED_PREFERENCE, CalendarUtils.getStartOfDayMillis()));
        CalendarUtils.truncateToDay(c);
        return c.getTimeInMillis();
    }

    public void onReceive(Context context, Intent intent) {
        cancelNotification(context);
        Logger.debug(LOG_TAG, "Timer poped. Showing user notification...");
        showNotification(context);
    }
    private static final String LAST_TIME_ALARM_TRIGGERED_PREFERENCE = "LAST_TIME_ALARM_TRIGGERED";
    private static final String ALARM_RECEIVER_SHARED_PREFERENCES_NAME = "AlarmReceiver_SharedPreferences";
    private static final String LOG_TAG = "SP_ST AlarmReceiver";
    /**
     * Shared by notify and cancel so each reminder replaces the last.
     */
    private static final int REMINDER_NOTIFICATION_ID = 7123872;
    /**
     * Fixed request code that lets scheduleAlarm match and cancel its own earlier PendingIntent.
     */
    private static final int ALARM_RECEIVER_IMAGINARY_ID = 1209124;
}
