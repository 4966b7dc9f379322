/*
 * Callbacks for search-result taps: a poster with its adapter position and model, a trailer by
 * movie id, a cinema by id, and an experience by code.
 */
package com.dalnevia.adapters;

import androidx.annotation.NonNull;

import com.dalnevia.models.movie.MovieSearchModel;

public interface SearchAdapterClickListener {
    void posterClicked(
        final int index,
        @NonNull final MovieSearchModel movie);

    void trailerClicked(@NonNull final String movieId);

    void cinemaSelected(@NonNull final String cinemaId);

    void experienceSelected(@NonNull final String experienceCode);
}
