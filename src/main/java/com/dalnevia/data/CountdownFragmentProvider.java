/*
 * Builds countdown entries for a cinema's sessions that start before a given time, and counts
 * those sessions. The list pairs each session with its movie and experience, sorted by showtime.
 * The count applies the same time filter but skips every later step.
 */
package com.dalnevia.data;

import com.dalnevia.models.CountdownModel;
import com.dalnevia.models.Experience;
import com.dalnevia.models.Session;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.models.movie.MovieCountdownModel;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class CountdownFragmentProvider {

    public static List<CountdownModel> fetchAllWithinTime(Locale locale, Id id, Date time) {
        // before is strict: with time 19:00, a session at 18:00 is kept and one at exactly 19:00
        // is not. Sorting happens before the lookups, so null entries keep their sorted positions
        // and callers must skip them.
        return SessionProvider.fetchAllForCinema(locale, id)
                .stream()
                .filter(session -> session.getShowtime().before(time))
                .distinct()
                .sorted(Comparator.comparing(Session::getShowtime))
                .map(session -> {
                    // A session whose movie is missing yields a null entry, as one whose experience
                    // is missing does below.
                    Movie movie = MovieProvider.fetch(locale, Id.of(session.getMovieId()));
                    if (movie == null) return null;
                    MovieCountdownModel movieCountdownModel = new MovieCountdownModel(movie.getMovieId(),
                            movie.getTitle(), movie.getLanguage(), movie.getClassification());
                    Experience experience = ExperienceProvider.fetch(locale, Id.of(session.getExperience()));
                    return experience != null ? new CountdownModel(session, experience, movieCountdownModel) : null;
                })
                .collect(Collectors.toList());
    }

    /**
     * Counts before deduplication and before dropping missing movies and experiences, so it can
     * exceed the list size.
     */
    public static Long fetchCountdownCount(Locale locale, Id id, Date time) {
        // Uses the same strict before test as the list, so both agree on which sessions fall
        // within the time.
        return SessionProvider.fetchAllForCinema(locale, id)
                .stream()
                .filter(session -> session.getShowtime().before(time))
                .count();
    }
}
