/*
 * Reads movies from the shared InMemoryDataStore for a locale. Most reads find sessions under a
 * cinema or locale index and map each session's movie id to the movie stored under Index.id(id,
 * language, country). The now-showing, advanced and coming-soon lists keep only movies whose flag
 * is Boolean.TRUE, so a null flag leaves a movie out. distinct() merges a movie that is reached
 * through several sessions. The showing-type path reads the locale from AppSettings instead of
 * taking it as a parameter.
 */
package com.dalnevia.data;

import com.dalnevia.fragments.MoviesFragment;
import com.dalnevia.models.Session;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.models.movie.MovieCard;
import com.dalnevia.models.movie.MovieSearchModel;
import com.dalnevia.utils.AppSettings;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

public class MovieProvider extends EntityProvider {

    /**
     * Hands off to the inherited generic fetch for the Movie type.
     */
    public static List<Movie> fetchAll(Locale locale) {
        return fetchAll(Movie.class, locale);
    }

    /**
     * Keeps movies whose title or cast contains the filter text, ignoring case; for example, "an"
     * matches the title "Anna". Each match becomes a search model, duplicates are removed by its
     * equals, and the result is sorted by title.
     */
    public static List<MovieSearchModel> fetchAll(Locale locale, String filter) {
        return MovieProvider.fetchAll(locale).stream().filter(value -> value.getTitle().toLowerCase().contains(filter.toLowerCase()) || value.getCast().toLowerCase().contains(filter.toLowerCase()))
                .map(value -> new MovieSearchModel(value.getMovieId(), value.getSlug(), value.getBannerUrl(), value.getTitle(), value.getLanguage(), value.getRuntime(), value.getTrailerUrl(), value.getClassification()))
                .distinct().sorted(Comparator.comparing(MovieSearchModel::getTitle)).collect(Collectors.toList());
    }


    /**
     * Any showing type other than NOW_SHOWING or COMING_SOON gives an empty list.
     */
    private static List<Movie> fetchAll(Id cinemaId, MoviesFragment.ShowingType type) {
        List<Movie> movies;
        switch (type) {
            case NOW_SHOWING:
                movies = fetchAllNowShowing(AppSettings.getLocale(), cinemaId);
                break;
            case COMING_SOON:
                movies = fetchAllComingSoon(AppSettings.getLocale());
                break;
            default:
                movies = Collections.emptyList();
        }
        return movies;
    }

    private static List<Movie> fetchAllNowShowing(Locale locale, Id cinemaId) {
        // The literal value "allCinemas" switches from the per-cinema session index to the
        // locale-wide one, so every session in the locale adds its movie.
        if (cinemaId != null && cinemaId.getValue() != null && "allCinemas".equals(cinemaId.getValue())) {
            // A session whose movie is not stored maps to null, and the filter below drops it.
            return InMemoryDataStore.shared().fetchAll(Session.class, Index.locale(locale.getLanguage(), locale.getCountry())).stream().map(session -> {
                return InMemoryDataStore.shared().fetch(Movie.class, Index.id(Id.of(session.getMovieId()), locale.getLanguage(), locale.getCountry()));
            }).filter(value -> {
                if (value != null) {
                    return Boolean.TRUE.equals(value.getNowShowing());
                }
                return false;
            }).distinct().collect(Collectors.toList());
        }
        // For one cinema, this applies the same mapping and flag filter to the sessions stored
        // under that cinema's index.
        return InMemoryDataStore.shared().fetchAll(Session.class, Index.cinema(locale.getLanguage(), locale.getCountry(), cinemaId)).stream().map(session -> {
            return InMemoryDataStore.shared().fetch(Movie.class, Index.id(Id.of(session.getMovieId()), locale.getLanguage(), locale.getCountry()));
        }).filter(value -> {
            if (value != null) {
                // A null nowShowing counts as false, as in the all-cinemas branch.
                return Boolean.TRUE.equals(value.getNowShowing());
            }
            return false;
        }).distinct().collect(Collectors.toList());
    }

    /**
     * Works like fetchAllNowShowing but keeps movies whose advanced flag is TRUE. cinemaId must
     * not be null, because its value is read without a check.
     */
    private static List<Movie> fetchAllWhatsNext(Locale locale, Id cinemaId) {
        if (cinemaId.getValue().equals("allCinemas")) {
            return InMemoryDataStore.shared().fetchAll(Session.class, Index.locale(locale.getLanguage(), locale.getCountry())).stream().map(session -> {
                return InMemoryDataStore.shared().fetch(Movie.class, Index.id(Id.of(session.getMovieId()), locale.getLanguage(), locale.getCountry()));
            }).filter(value -> {
                if (value != null) {
                    return Boolean.TRUE.equals(value.getAdvanced());
                }
                return false;
            }).distinct().collect(Collectors.toList());
        }
        return InMemoryDataStore.shared().fetchAll(Session.class, Index.cinema(locale.getLanguage(), locale.getCountry(), cinemaId)).stream().map(session -> {
            return InMemoryDataStore.shared().fetch(Movie.class, Index.id(Id.of(session.getMovieId()), locale.getLanguage(), locale.getCountry()));
        }).filter(value -> {
            if (value != null) {
                return Boolean.TRUE.equals(value.getAdvanced());
            }
            return false;
        }).distinct().collect(Collectors.toList());
    }

    /**
     * Reads from movies stored under the locale index, not from sessions, so a movie with no
     * sessions can still appear.
     */
    private static List<Movie> fetchAllComingSoon(Locale locale) {
        return InMemoryDataStore.shared().fetchAll(Movie.class, Index.locale(locale.getLanguage(), locale.getCountry())).stream().filter(value -> {
            if (value != null) {
                return Boolean.TRUE.equals(value.getComingSoon());
            }
            return false;
        }).distinct().collect(Collectors.toList());
    }

    /**
     * Gives the movies of sessions in this cinema whose display date equals date exactly under
     * Date.compareTo, which compares down to the millisecond.
     */
    public static List<Movie> fetchAll(Locale locale, Id cinemaId, Date date) {
        return InMemoryDataStore.shared().fetchAll(Session.class, Index.cinema(locale.getLanguage(), locale.getCountry(), cinemaId)).stream().filter(session -> session.getDisplayDate().compareTo(date) == 0).map(session -> {
            return InMemoryDataStore.shared().fetch(Movie.class, Index.id(Id.of(session.getMovieId()), locale.getLanguage(), locale.getCountry()));
        }).distinct().collect(Collectors.toList());
    }

    public static Movie fetch(Locale locale, Id movieId) {
        return InMemoryDataStore.shared().fetch(Movie.class, Index.id(movieId, locale.getLanguage(), locale.getCountry()));
    }

    /**
     * Does the same lookup as fetch, but wraps the result in a MovieCard.
     */
    public static MovieCard fetchCollection(Locale locale, Id id) {
        return new MovieCard(InMemoryDataStore.shared().fetch(Movie.class, Index.id(id, locale.getLanguage(), locale.getCountry())));
    }

    /**
     * Looks up by the slug key instead of the id key.
     */
    public static Movie fetchWithSlug(Locale locale, String slug) {
        return InMemoryDataStore.shared().fetch(Movie.class, Index.slug(locale.getLanguage(), locale.getCountry(), slug));
    }

    /**
     * The result is sorted by Movie's natural ordering.
     */
    public static List<Movie> fetchMoviesCollections(Id entityId, MoviesFragment.ShowingType type) {
        return fetchAll(entityId, type).stream().sorted().collect(Collectors.toList());
    }

    /**
     * Looks up each recommended id under the current AppSettings locale and skips ids with no
     * stored movie. Returns null rather than an empty list when the movie has no recommendations.
     */
    public static List<MovieCard> fetchRelatedMovies(Movie movie) {
        List<MovieCard> movies = null;
        if (movie.getRecommended() != null) {
            movies = movie.getRecommended().stream().map(id -> {
                Movie recommendedMovie = MovieProvider.fetch(AppSettings.getLocale(), Id.of(id));
                if (recommendedMovie != null) {
                    return new MovieCard(recommendedMovie);
                } else {
                    return null;
                }
            }).filter(Objects::nonNull).collect(Collectors.toList());
        }
        return movies;
    }
}
