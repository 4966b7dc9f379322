package com.dalnevia.adapters;

import androidx.annotation.NonNull;

import com.dalnevia.auth0.PresentationType;
import com.dalnevia.models.movie.MovieBannerModel;

/**
 * Taps on a showtimes movie row: a session button, the poster or the trailer icon.
 */
public interface MovieClickListener {
    /**
     * Called with the session's booking url, its session id (for tracking), the booking screen
     * title and how the page is presented.
     */
    void bookingClicked(
        @NonNull final String url,
        @NonNull final String sessionId,
        @NonNull final String screenTitle,
        @NonNull final PresentationType type);

    /**
     * position is the row's adapter position.
     */
    void posterClicked(final int position, @NonNull final MovieBannerModel movie);

    /**
     * Receives only the movie id, not the row position or the model as posterClicked does.
     */
    void trailerClicked(@NonNull final String movieId);
}
