/*
 * Wraps the single callback fired when the filters cinema selector bar is tapped.
 */
package com.dalnevia.cinemaSelector

class FiltersCinemaSelectorClickListener(val onCinemaClick: () -> Unit) {

    fun onClick() = onCinemaClick()
}
