/*
 * Read-only thumbnail data in which the id, the poster URL and the slug may each be null.
 */
package com.dalnevia.models.movie

class MovieThumbModel(val movieId: String?, val posterUrl: String?, val slug: String?)
