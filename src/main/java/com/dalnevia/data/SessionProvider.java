/*
 * Answers session queries from the shared store by locale, cinema, movie and date. Cinema-scoped
 * reads go through fetchAllForCinema, which uses the locale-wide index when no cinema is given.
 * Date-scoped reads keep sessions whose display date equals the date exactly and whose showtime
 * has not passed, then remove duplicates and sort by showtime. The filter-based reads also narrow
 * the results by the active session filter tags.
 */
package com.dalnevia.data;

import com.dalnevia.models.Session;
import com.dalnevia.models.filters.Filters;
import com.dalnevia.utils.ActiveFilterManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SessionProvider extends EntityProvider {

    public static Session fetch(Locale locale, Id entityId) {
        return InMemoryDataStore.shared().fetch(Session.class, Index.id(entityId, locale.getLanguage(), locale.getCountry()));
    }

    public static List<Session> fetchAll(Locale locale) {
        return fetchAll(Session.class, locale);
    }

    public static List<Session> fetchAllForMovie(Locale locale, Id movieId) {
        return InMemoryDataStore.shared().fetchAll(Session.class, Index.movie(locale.getLanguage(), locale.getCountry(), movieId));
    }

    public static List<Session> fetchAllForFilters(Locale locale, Id cinemaId, Date date) {
        return filter(locale, cinemaId, date).collect(Collectors.toList());
    }

    public static long fetchCountForFilters(Locale locale, Id cinemaId, Date date) {
        return filter(locale, cinemaId, date).count();
    }

    /**
     * A session passes if any active tag appears among its "::"-separated tags. For example, tags
     * "3d::vip" pass the filter "vip" but not "vi". When no tags are active, nothing is narrowed.
     */
    private static Stream<Session> filter(Locale locale, Id cinemaId, Date date) {
        List<Session> all = SessionProvider.fetchAll(locale, cinemaId, date);
        Set<String> filters = ActiveFilterManager.shared().getActiveFilterTags(Filters.Type.SESSIONS);
        Stream<Session> sessions = all.stream();
        if (!filters.isEmpty()) {
            sessions = sessions.filter(session ->
                    filters.stream().anyMatch(filter ->
                            Arrays.asList(session.getFilterTags().split("::")).contains(filter)));
        }
        return sessions;
    }

    public static List<Session> fetchAllForCinema(Locale locale, Id cinemaId) {
        if (cinemaId == null) {
            return InMemoryDataStore.shared().fetchAll(Session.class, Index.locale(locale.getLanguage(), locale.getCountry()));
        }
        return InMemoryDataStore.shared().fetchAll(Session.class, Index.cinema(locale.getLanguage(), locale.getCountry(), cinemaId));
    }

    /**
     * A null date keeps every date; only sessions with a showtime now or later remain.
     */
    public static List<Session> fetchAll(Locale locale, Id cinemaId, Date date) {
        return fetchAllForCinema(locale, cinemaId)
                .stream()
                .filter(date != null ? session -> session.getDisplayDate().compareTo(date) == 0 : session -> true)
                .filter(session -> session.getShowtime().compareTo(new Date()) >= 0)
                .distinct()
                .sorted(Comparator.comparing(Session::getShowtime))
                .collect(Collectors.toList());
    }

    public static List<Session> fetchAll(Locale locale, Id cinemaId, Id movieId) {
        // For "allCinemas", reads the locale-wide list through the inherited generic fetch.
        // cinemaId must not be null here.
        if (cinemaId.getValue().equals("allCinemas")) {
            return fetchAll(locale).stream().filter(session -> session.getMovieId().equals(movieId.getValue())).collect(Collectors.toList());
        }
        return fetchAllForCinema(locale, cinemaId).stream().filter(session -> session.getMovieId().equals(movieId.getValue())).collect(Collectors.toList());
    }

    /**
     * Narrows to the given date and to showtimes that have not passed. Unlike the three-argument
     * date overload, date must not be null.
     */
    public static List<Session> fetchAll(Locale locale, Id cinemaId, Id movieId, Date date) {
        return fetchAll(locale, cinemaId, movieId)
                .stream()
                .filter(session -> session.getDisplayDate().compareTo(date) == 0 && session.getShowtime().compareTo(new Date()) >= 0)
                .distinct()
                .sorted(Comparator.comparing(Session::getShowtime))
                .collect(Collectors.toList());
    }

    /**
     * Collects the dates that have at least one session strictly after now, so a session starting
     * exactly now is left out, unlike the >= checks above. A null movieId covers all movies. Dates
     * are deduplicated and sorted in ascending order.
     */
    public static List<Date> fetchAvailableDates(Locale locale, Id cinemaId, Id movieId) {
        return fetchAllForCinema(locale, cinemaId).stream()
                .filter(session -> (movieId == null || session.getMovieId().equals(movieId.getValue())) && session.getShowtime().after(new Date()))
                .map(Session::getDisplayDate)
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }


}
