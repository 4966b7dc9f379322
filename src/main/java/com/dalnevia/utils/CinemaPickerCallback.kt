/*
 * Lets CinemaPickerDialogue pass back the picked cinema before it dismisses itself.
 */
package com.dalnevia.utils

import com.dalnevia.models.cinema.CinemaSelectorModel

interface CinemaPickerCallback {
    fun onClick(cinema: CinemaSelectorModel)
}
