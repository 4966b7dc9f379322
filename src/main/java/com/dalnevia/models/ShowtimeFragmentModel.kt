/*
 * Groups a movie banner with a mutable list of experience sessions and a personalisation flag. The
 * add and remove methods edit the list passed to the constructor, so any other holder of that list
 * sees the same changes.
 */
package com.dalnevia.models

import com.dalnevia.models.movie.ExperienceSessionModel
import com.dalnevia.models.movie.MovieBannerModel

class ShowtimeFragmentModel(val movie: MovieBannerModel, val experienceSessions: MutableList<ExperienceSessionModel>, private val isPersonalised: Boolean) {

    fun addExperienceSession(experienceSession: ExperienceSessionModel) {
        experienceSessions.add(experienceSession)
    }

    fun addExperienceSessions(experienceSessions: MutableList<ExperienceSessionModel>) {
        this.experienceSessions.addAll(experienceSessions)
    }

    fun removeExperiences() {
        experienceSessions.clear()
    }

    fun isPersonalisedMovie(): Boolean {
        return isPersonalised
    }
}
