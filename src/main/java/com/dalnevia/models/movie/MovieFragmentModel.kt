/*
 * Links a cinema to a mutable list of experience sessions. The add and clear methods edit the list
 * passed in, so other holders of it see those edits.
 */
package com.dalnevia.models.movie

import com.dalnevia.models.cinema.CinemaIdentifiable

class MovieFragmentModel(val cinema: CinemaIdentifiable, val experienceSessions: MutableList<ExperienceSessionModel>) {

    fun addExperienceSession(experienceSession: ExperienceSessionModel) {
        experienceSessions.add(experienceSession)
    }

    fun addExperienceSessions(experienceSessions: MutableList<ExperienceSessionModel>) {
        this.experienceSessions.addAll(experienceSessions)
    }

    fun removeExperiences() {
        experienceSessions.clear()
    }
}
