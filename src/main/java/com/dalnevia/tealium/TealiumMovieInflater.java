/*
 * Looks up a movie by id in the current app locale through MovieProvider and copies its id, title,
 * cast, genre and language into a TealiumMovie for analytics.
 */
package com.dalnevia.tealium;

import com.dalnevia.data.Id;
import com.dalnevia.data.MovieProvider;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.utils.AppSettings;

public class TealiumMovieInflater {

    public TealiumMovie inflate(String movieId) {
        Movie movie = MovieProvider.fetch(AppSettings.getLocale(), Id.of(movieId));
        return new TealiumMovie(
                movie.getMovieId(),
                movie.getTitle(),
                movie.getCast(),
                movie.getGenre(),
                movie.getLanguage());
    }
}
