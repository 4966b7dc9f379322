/*
 * Builds the movie collections shown for a chosen cinema and applies the active movie filters.
 * filterBy assembles, in order, an optional personalised collection, the now-showing and
 * coming-soon collections for the cinema, and the collections from CollectionStore. It then
 * converts them to CollectionModel. When movie filters are active, each collection is rebuilt to
 * keep only cards matching a genre or language filter. hasCollection checks the stored collections
 * by slug.
 */
package com.dalnevia.data;

import android.content.res.Resources;

import com.dalnevia.R;
import com.dalnevia.dataManagers.PersonalisationManager;
import com.dalnevia.fragments.MoviesFragment;
import com.dalnevia.models.Collection;
import com.dalnevia.models.CollectionModel;
import com.dalnevia.models.cinema.CinemaSelectorModel;
import com.dalnevia.models.filters.Filter;
import com.dalnevia.models.filters.Filters;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.models.movie.MovieCard;
import com.dalnevia.utils.ActiveFilterManager;
import com.dalnevia.utils.AppSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CollectionProvider {

    private static CollectionProvider shared;

    public static CollectionProvider instance() {
        if (shared == null) shared = new CollectionProvider();
        return shared;
    }

    public List<CollectionModel> filterBy(final Resources resources, final CinemaSelectorModel model) {
        List<Collection> collections = new ArrayList<>();
        // Personalised movie ids are ordered by their map value, ascending, so the entry with the
        // smallest value comes first.
        List<String> personalisedIds = PersonalisationManager.instance().getMovies().entrySet().stream()
            .sorted(Map.Entry.comparingByValue()).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!personalisedIds.isEmpty()) {
            // The built-in collections get a fresh random id on every call, so their ids differ
            // between calls.
            collections.add(new Collection(UUID.randomUUID().toString(), AppSettings.getLanguage(), AppSettings.getRegion(),
                resources.getString(R.string.movies_personalisation), resources.getString(R.string.movies_personalisation),
                personalisedIds));
        }
        collections.add(new Collection(UUID.randomUUID().toString(), AppSettings.getLanguage(), AppSettings.getRegion(),
            resources.getString(R.string.movies_nowshowing), resources.getString(R.string.movies_nowshowing_slug),
            MovieProvider.fetchMoviesCollections(Id.of(model.getId()), MoviesFragment.ShowingType.NOW_SHOWING).stream()
                .map(Movie::getMovieId)
                .collect(Collectors.toList())));
        collections.add(new Collection(UUID.randomUUID().toString(), AppSettings.getLanguage(), AppSettings.getRegion(),
            resources.getString(R.string.movies_comingsoon), resources.getString(R.string.movies_comingsoon_slug),
            MovieProvider.fetchMoviesCollections(Id.of(model.getId()), MoviesFragment.ShowingType.COMING_SOON).stream()
                .map(Movie::getMovieId)
                .collect(Collectors.toList())));
        collections.addAll(CollectionStore.instance().getCollections());

        final Set<Filter> filters = ActiveFilterManager.shared().getActiveFiltersForType(Filters.Type.MOVIES);
        // With no active movie filter, every collection, even an empty one, is returned in the
        // order built above.
        if (filters.isEmpty()) return collections.stream()
            .map(collection -> new CollectionModel(collection.getName(), collection.getSlug(), collection.getMovies()))
            .collect(Collectors.toList());
        final List<Collection> filteredCollections = new ArrayList<>();
        collections.forEach(collection -> {
            // A set, so a card matched by several filters is added once. Filters combine with OR:
            // genre Drama plus language French keeps cards that match either one. Card order
            // within the collection is not kept.
            final Set<MovieCard> cards = new HashSet<>();
            // Category tags other than "g" and "l" match no card.
            collection.getMovies().forEach(card -> filters.forEach(filter -> {
                // "g" filters by genre, "l" by language
                switch (filter.getCategory().getTag()) {
                    case "g":
                        if (card.getGenre().equalsIgnoreCase(filter.getOption().getTag()))
                            cards.add(card);
                        break;
                    case "l":
                        if (card.getLanguage().equalsIgnoreCase(filter.getOption().getTag()))
                            cards.add(card);
                        break;
                }
            }));
            // A collection that the filters leave empty is still included.
            filteredCollections.add(new Collection(collection.getId(), collection.getLanguageCode(), collection.getRegionCode(),
                collection.getName(), collection.getSlug(), cards.stream().map(MovieCard::getId).collect(Collectors.toList())));
        });
        return filteredCollections.stream()
            .map(collection -> new CollectionModel(collection.getName(), collection.getSlug(), collection.getMovies()))
            .collect(Collectors.toList());
    }

    /**
     * Checks only CollectionStore's non-empty collections; the built-in personalised, now-showing
     * and coming-soon collections are not considered.
     */
    public boolean hasCollection(final String slug) {
        return CollectionStore.instance().getCollections().stream()
            .anyMatch(collection -> collection.getSlug().equals(slug));
    }
}
