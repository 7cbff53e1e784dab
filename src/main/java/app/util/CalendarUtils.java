/*
 * Calendar helpers in the default time zone and locale: current start-of-day millis, a Calendar
 * built from a timestamp, and in-place truncation to midnight.
 */
package app.util;

import java.util.Calendar;

public final class CalendarUtils {
    public static final long getStartOfDayMillis() {
        Calendar c = Calendar.getInstance();
        truncateToDay(c);
        long startOfDayMillis = c.getTimeInMillis();
        return startOfDayMillis;
    }

    public static final Calendar toCalendar(long timeStampMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStampMillis);
        return c;
    }

    // Clears hour, minute, second, millisecond and AM/PM.
    public static final void truncateToDay(Calendar $this$truncateToDay) {
        // Clearing HOUR plus AM_PM, rather than HOUR_OF_DAY, still lands on 00:00, so 3:45 PM
        // becomes 12:00 AM.
        $this$truncateToDay.set(10, 0);
        $this$truncateToDay.set(12, 0);
        $this$truncateToDay.set(13, 0);
        $this$truncateToDay.set(14, 0);
        $this$truncateToDay.set(9, 0);
    }
}
