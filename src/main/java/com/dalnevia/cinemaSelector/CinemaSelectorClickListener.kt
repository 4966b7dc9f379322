/*
 * Wraps two callbacks: one for tapping the selector bar, one for its info area, which receives the
 * current cinema.
 */
package com.dalnevia.cinemaSelector

import com.dalnevia.models.cinema.CinemaSelectorModel

class CinemaSelectorClickListener(val onCinemaClick: () -> Unit, val onInfoClick: (cinema: CinemaSelectorModel?) -> Unit) {

    fun onClick() = onCinemaClick()
    fun onInfoClick(cinema: CinemaSelectorModel?) = onInfoClick.invoke(cinema)
}
