/*
 * Read-only movie search result in which the slug, the poster URL and the classification may each
 * be null.
 */
package com.dalnevia.models.movie

import com.dalnevia.models.Classification

class MovieSearchModel(
    val movieId: String,
    val slug: String?,
    val posterUrl: String?,
    val title: String,
    val language: String,
    val runTime: Int,
    val trailerUrl: String,
    val classification: Classification?
)
