package com.dalnevia.dateSelector

import java.util.Date

/**
 * Wraps a lambda. It receives null when no date is selected.
 */
class DateSelectorClickListener(val clickListener: (date: Date?) -> Unit) {
    fun onClick(date: Date?) = clickListener(date)
}
