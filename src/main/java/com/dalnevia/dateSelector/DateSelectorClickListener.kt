/*
 * Wraps a lambda that receives the selected date, which may be null.
 */
package com.dalnevia.dateSelector

import java.util.Date

class DateSelectorClickListener(val onDateClick: (date: Date?) -> Unit) {
    fun onClick(date: Date?) = onDateClick(date)
}
