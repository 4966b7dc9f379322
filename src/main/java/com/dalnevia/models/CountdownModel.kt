/*
 * Read-only holder bundling a session, an experience and movie countdown details.
 */
package com.dalnevia.models

import com.dalnevia.models.movie.MovieCountdownModel

class CountdownModel(val session: Session, val experience: Experience, val movie: MovieCountdownModel)
