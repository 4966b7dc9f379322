/*
 * Holds the movie collections from the bulk import. saveCollections replaces the whole list,
 * keeping in each collection only the movie ids MovieProvider resolves for the current locale.
 * getCollections hides collections left with no movie ids.
 */
package com.dalnevia.data;

import com.dalnevia.models.Collection;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.models.movie.MovieCard;
import com.dalnevia.utils.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class CollectionStore {

    private static CollectionStore shared;

    private List<Collection> collections = Collections.emptyList();

    public static CollectionStore instance() {
        if (shared == null) shared = new CollectionStore();
        return shared;
    }

    public void saveCollections(final List<Collection> collections) {
        final List<Collection> savedCollections = new ArrayList<>();
        collections.forEach(collection -> {
            final List<MovieCard> cards = new ArrayList<>();
            final List<String> movies = new ArrayList<>();
            collection.getMovieIds().forEach(id -> {
                final Movie movie = MovieProvider.fetch(AppSettings.getLocale(), Id.of(id));
                if (movie != null) {
                    movies.add(id);
                    cards.add(new MovieCard(movie));
                }
            });
            savedCollections.add(new Collection(collection.getId(), collection.getLanguageCode(), collection.getRegionCode(),
                collection.getName(), collection.getSlug(), movies));
        });
        // Replaces rather than merges, so a collection missing from the new import disappears.
        this.collections = savedCollections;
    }

    /**
     * Builds a new list on each call; a collection whose three ids all failed to resolve, for
     * example, is left out.
     */
    public List<Collection> getCollections() {
        return this.collections.stream()
            .filter(collection -> !collection.getMovieIds().isEmpty())
            .collect(Collectors.toList());
    }
}
