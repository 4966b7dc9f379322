package com.dalnevia.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar-day helpers for the date selectors and session lists.
 */
public class DateUtils {

    /**
     * The time on the 12-hour clock, as a session button shows it, e.g. "7:30 PM".
     */
    public String time12(LocalDateTime dateTime) {
        // Locale.ENGLISH keeps AM and PM in English whatever the device language; an instance
        // method, unlike the others here.
        return dateTime.format(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH));
    }

    /**
     * The same instant's day at 00:00 in the default time zone; null stays null.
     */
    public static Date stripTimeFromDate(Date date) {
        if (date == null) return null;
        // Uses the default time zone, so the same Date can strip to different instants in
        // different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isDateToday(Date date) {
        // Compared in the default time zone; a null date throws.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isSameDay(Calendar.getInstance(), calendar);
    }

    /**
     * True when the date falls on a day before today; any time today is not in the past.
     */
    public static boolean isDateInThePast(Date date) {
        // Example: today at 00:05 is not in the past; yesterday at 23:59 is.
        return date.before(stripTimeFromDate(new Date()));
    }

    /**
     * True while the current hour is before the given hour, when the night still belongs to the
     * previous day's programme (e.g. 00:00 to 03:59 for an hour of 4).
     */
    public static boolean isBeforePseudoMidnight(int hour) {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < hour;
    }

    /**
     * True when the date falls on the calendar day after now.
     */
    public static boolean isInTomorrow(Calendar now, Calendar date) {
        // Both days are taken in now's time zone, not date's.
        return isInTomorrow(now, date, now.getTimeZone());
    }

    /**
     * As isInTomorrow, with both days taken in the given time zone.
     */
    public static boolean isInTomorrow(Calendar now, Calendar date, TimeZone timeZone) {
        Calendar tomorrow = Calendar.getInstance(timeZone);
        // Copies now so the caller's Calendar is left unchanged by adding a day.
        tomorrow.setTimeInMillis(now.getTimeInMillis());
        // Rolls over into the next year: 31 December gives 1 January.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar day = Calendar.getInstance(timeZone);
        day.setTimeInMillis(date.getTimeInMillis());
        return isSameDay(tomorrow, day);
    }

    /**
     * Year and day of year together; day of year alone would match the same day in other years.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
