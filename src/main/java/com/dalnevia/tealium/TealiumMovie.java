/*
 * Holds one movie's identifier, title, cast, genre and language as five final strings that are set
 * once by the constructor and then only read.
 */
package com.dalnevia.tealium;

/**
 * The movie details sent with Tealium movie events.
 */
public class TealiumMovie {

    private final String movieId;
    private final String title;
    private final String cast;
    private final String genre;
    private final String language;

    /**
     * Each value is stored exactly as passed, with no checks, so a null argument comes back as
     * null from its getter.
     */
    public TealiumMovie(String movieId, String title, String cast, String genre, String language) {
        this.movieId = movieId;
        this.title = title;
        this.cast = cast;
        this.genre = genre;
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public String getCast() {
        return cast;
    }

    public String getGenre() {
        return genre;
    }

    public String getLanguage() {
        return language;
    }
}
