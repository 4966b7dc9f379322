/*
 * Pairs an experience with a mutable list of sessions; instances sort by the experience's order
 * value.
 */
package com.dalnevia.models.movie

import com.dalnevia.models.Experience
import com.dalnevia.models.Session

class ExperienceSessionModel(
    val experience: Experience,
    val sessions: MutableList<Session>
) : Comparable<ExperienceSessionModel> {

    fun addSession(session: Session) {
        sessions.add(session)
    }

    /**
     * Sorts ascending by order, with equal orders giving 0; for example, 1 against 3 gives -1.
     */
    override fun compareTo(other: ExperienceSessionModel): Int {
        return if (experience.order < other.experience.order) {
            -1
        } else if (experience.order == other.experience.order) {
            0
        } else {
            1
        }
    }
}
