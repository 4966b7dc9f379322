package com.dalnevia.cinemaSelector

import com.dalnevia.models.cinema.CinemaSelectorModel

/**
 * Shared by both selector fragments so callers can push the chosen cinema without knowing which
 * one is shown.
 */
interface CinemaSelectorType {

    //region Public Methods

    fun updateCinema(cinema: CinemaSelectorModel)

    //endregion
}
