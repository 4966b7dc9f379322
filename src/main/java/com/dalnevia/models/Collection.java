package com.dalnevia.models;

import com.google.gson.annotations.Expose;
import com.dalnevia.data.Id;
import com.dalnevia.data.MovieProvider;
import com.dalnevia.models.movie.MovieCard;
import com.dalnevia.utils.AppSettings;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A named list of movies, by id; from the bulk file or built for the movies tab.
 */
public class Collection {

    /**
     * Gson fills these fields from the bulk file; the constructor is for collections built in
     * code.
     */
    @Expose
    private String id;

    @Expose
    private String languageCode;

    @Expose
    private String regionCode;

    @Expose
    private String name;

    @Expose
    private String slug;

    @Expose
    private List<String> movieIds;

    public Collection(String id, String languageCode, String regionCode, String name, String slug, List<String> movieIds) {
        this.id = id;
        this.languageCode = languageCode;
        this.regionCode = regionCode;
        this.name = name;
        this.slug = slug;
        this.movieIds = movieIds;
    }

    public String getId() {
        return id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public List<String> getMovieIds() {
        return movieIds;
    }

    /**
     * Cards for the movie ids found in the store for the current locale, in id order; ids with
     * no movie are left out.
     */
    public List<MovieCard> getMovies() {
        // Every call looks each id up again under the locale current at that moment, so the cards
        // follow a change of language or region. movieIds must not be null here.
        return movieIds.stream()
                .map(movieId -> MovieProvider.fetch(AppSettings.getLocale(), Id.of(movieId)))
                .filter(Objects::nonNull)
                .map(MovieCard::new)
                .collect(Collectors.toList());
    }
}
