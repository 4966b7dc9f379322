/*
 * Keeps a movie ranking built from the personalisation endpoint's order list, in a lazily created
 * singleton that DataManager updates after a successful response. Each alias maps to its position
 * in that list, and the map is rebuilt from scratch on every update. Callers use it to look up a
 * movie's rank or test whether it appears.
 */
package com.dalnevia.dataManagers;

import com.dalnevia.models.PersonalisationResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PersonalisationManager {
    private static PersonalisationManager singleton;
    private final Map<String, Integer> movies;

    public PersonalisationManager() {
        this.movies = new HashMap<>();
    }

    public static PersonalisationManager instance() {
        if (singleton == null) {
            singleton = new PersonalisationManager();
        }

        return singleton;
    }

    public void update(PersonalisationResponse personalisationResponse) {
        // Positions start at 0, so an order of ["a", "b", "c"] gives a→0, b→1, c→2; an alias
        // listed twice keeps its later index.
        var index = new AtomicInteger();
        this.clearMovies();

        personalisationResponse
                .order
                .forEach(movieAlias ->
                        this.movies.put(movieAlias, index.getAndIncrement()));
    }

    public Map<String, Integer> getMovies() {
        // Returns the live internal map, so a later update or clearMovies changes what the caller
        // holds.
        return this.movies;
    }

    public void clearMovies() {
        this.movies.clear();
    }

    public boolean hasMovie(String movieAlias) {
        return this.movies.get(movieAlias) != null;
    }
}
