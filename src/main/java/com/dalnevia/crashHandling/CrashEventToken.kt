/*
 * Enumerates keys for values attached to crash reports through CrashManager.logObject. getString
 * maps each constant to its lowercase snake-case name, e.g. SELECTED_DATE to "selected_date"; a
 * new constant needs its own when branch.
 */
package com.dalnevia.crashHandling

enum class CrashEventToken {
    LOCALE,
    REGION,
    LANGUAGE,
    CURRENT_BULK_FILE,
    SELECTED_CINEMA,
    SELECTED_REGION,
    SELECTED_MOVIE,
    SELECTED_DATE,
    AUTHENTICATED,
    DATE_SELECTOR_COUNT;

    fun getString(): String {
        return when (this) {
            LOCALE -> "locale"
            REGION -> "region"
            LANGUAGE -> "language"
            CURRENT_BULK_FILE -> "current_bulk_file"
            SELECTED_CINEMA -> "selected_cinema"
            SELECTED_REGION -> "selected_region"
            SELECTED_MOVIE -> "selected_movie"
            SELECTED_DATE -> "selected_date"
            AUTHENTICATED -> "authenticated"
            DATE_SELECTOR_COUNT -> "date_selector_count"
        }
    }
}
