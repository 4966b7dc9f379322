/*
 * Receives the non-null movie card for a click, through the listener that the collection adapter
 * passes to CollectionMoviesAdapter.
 */
package com.dalnevia.adapters;

import androidx.annotation.NonNull;

import com.dalnevia.models.movie.MovieCard;

public interface OnRelatedMovieClickListener {
    void onClick(@NonNull final MovieCard movieCard);
}
