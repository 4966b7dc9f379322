package com.dalnevia.models;

import com.dalnevia.models.movie.MovieCard;

import java.util.List;

/**
 * One row of the movies tab: a collection's name and slug with its movie cards.
 */
public class CollectionModel {

    private final String name;
    private final String slug;
    private final List<MovieCard> movies;

    /**
     * Keeps the given list as is, without copying, so later changes to that list show in this row.
     */
    public CollectionModel(String name, String slug, List<MovieCard> movies) {
        this.name = name;
        this.slug = slug;
        this.movies = movies;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public List<MovieCard> getMovies() {
        return movies;
    }
}
