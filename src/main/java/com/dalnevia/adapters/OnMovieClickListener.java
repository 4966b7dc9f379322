package com.dalnevia.adapters;

import com.dalnevia.models.movie.MovieThumbModel;

/**
 * Called when a movie is clicked.
 */
public interface OnMovieClickListener {

    /** Called when a movie is clicked.
     *
     * @param movie The movie clicked by the user.
     */
    void onMovieClick(MovieThumbModel movie);
}
