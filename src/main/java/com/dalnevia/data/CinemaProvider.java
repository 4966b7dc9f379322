/*
 * Looks up cinemas in InMemoryDataStore for a locale, using indexes keyed by the locale's language
 * and country codes. Single lookups go by id or slug. The list methods return all cinemas in
 * natural order, a name search turned into search models, or the cinemas holding sessions for a
 * given movie.
 */
package com.dalnevia.data;

import com.dalnevia.models.Session;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.models.cinema.CinemaSearchModel;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class CinemaProvider extends EntityProvider {

    public static Cinema fetch(Locale locale, Id id) {
        return InMemoryDataStore.shared().fetch(Cinema.class, Index.id(id, locale.getLanguage(), locale.getCountry()));
    }

    public static Cinema fetch(Locale locale, String slug) {
        return InMemoryDataStore.shared().fetch(Cinema.class, Index.slug(locale.getLanguage(), locale.getCountry(), slug));
    }

    public static List<Cinema> fetchAll(Locale locale) {
        return fetchAll(Cinema.class, locale)
            .stream()
            .sorted()
            .collect(Collectors.toList());
    }

    /**
     * Matches a case-insensitive substring of the name, e.g. query "ark" matches "Marks Hall"; an
     * empty query matches every cinema. distinct relies on CinemaSearchModel equality, and the
     * result is sorted by title.
     */
    public static List<CinemaSearchModel> fetchAll(final Locale locale, final String query) {
        return CinemaProvider.fetchAll(locale)
            .stream()
            .filter(cinema -> cinema.getName().toLowerCase().contains(query.toLowerCase()))
            .map(cinema -> new CinemaSearchModel(cinema.getCinemaId(), cinema.getName(), cinema.getAddress(), cinema.getParking()))
            .distinct()
            .sorted(Comparator.comparing(CinemaSearchModel::getTitle))
            .collect(Collectors.toList());
    }

    /**
     * Keeps sessions in the locale whose movie id equals the given id, then maps each session to
     * its cinema. A cinema with three such sessions therefore appears once after distinct. A
     * cinema the store can't find becomes a single null entry.
     */
    public static List<Cinema> fetchAll(Locale locale, Id id) {
        return InMemoryDataStore.shared().fetchAll(Session.class,
            Index.locale(locale.getLanguage(), locale.getCountry()), session -> Id.of(session.getMovieId()).equals(id))
            .stream()
            .map(session -> InMemoryDataStore.shared().fetch(Cinema.class,
                Index.id(Id.of(session.getCinemaId()), locale.getLanguage(), locale.getCountry())))
            .distinct()
            .collect(Collectors.toList());
    }
}
