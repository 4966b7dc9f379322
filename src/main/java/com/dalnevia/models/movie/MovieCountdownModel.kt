/*
 * Read-only movie details for a countdown, with a required, non-null classification.
 */
package com.dalnevia.models.movie

import com.dalnevia.models.Classification

class MovieCountdownModel(val movieId: String, val title: String, val language: String, val classification: Classification)
