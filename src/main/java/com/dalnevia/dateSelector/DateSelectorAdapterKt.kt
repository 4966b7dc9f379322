/*
 * Builds the label for a date row. Today and tomorrow get a relative label; any other date gets a
 * short weekday-day-month form such as "Tue 05 Mar".
 */
@file:JvmName("DateSelectorAdapterKt")

package com.dalnevia.dateSelector

import android.content.Context
import com.dalnevia.R
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

fun getStringForDate(context: Context, date: Date): String {
    val cal = Calendar.getInstance()
    cal.time = date

    val now = Calendar.getInstance();
    // The last selected cinema's time zone, or the device default, is used only by the third
    // branch's tomorrow check.
    val timeZone: TimeZone = AppSettings.getLastSelectedCinema(false)?.let { cinema ->
        TimeZone.getTimeZone(cinema.timezone)
    } ?: TimeZone.getDefault()

    val isDateTomorrow = DateUtils.isInTomorrow(now, cal)

    return if (DateUtils.isDateToday(date)) {
        // Before the pseudo-midnight cutoff given by MIDNIGHT_HOUR_OFFSET, today is labeled as
        // midnight and tomorrow as today. isPostMidnightDaySelected matches against this midnight
        // label.
        if (DateUtils.isBeforePseudoMidnight(AppSettings.MIDNIGHT_HOUR_OFFSET)) {
            return context.getString(R.string.date_label_midnight)
        } else {
            context.getString(R.string.date_label_today)
        }
    } else if (isDateTomorrow) {
        if (DateUtils.isBeforePseudoMidnight(AppSettings.MIDNIGHT_HOUR_OFFSET)) {
            context.getString(R.string.date_label_today)
        } else {
            context.getString(R.string.date_label_tomorrow)
        }
    } else if (DateUtils.isInTomorrow(now, cal, timeZone)) {
        context.getString(R.string.date_label_tomorrow)
    } else {
        val df = SimpleDateFormat("EEE dd MMM")
        df.format(date)
    }
}
