package com.dalnevia.cinemaSelector

import com.dalnevia.models.cinema.CinemaSelectorModel

/**
 * Holds the two callbacks a cinema selector forwards to: a tap on the selector and a tap on its
 * info area.
 */
class CinemaSelectorClickListener(val clickListener: () -> Unit, val infoClickListener: (cinema: CinemaSelectorModel?) -> Unit) {

    fun onClick() = clickListener()
    fun onInfoClick(cinema: CinemaSelectorModel?) = infoClickListener(cinema)
}
