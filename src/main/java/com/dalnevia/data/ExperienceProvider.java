/*
 * Looks up experiences in InMemoryDataStore by locale, by cinema, by name search, or singly by id.
 * Every fetchAll variant keeps only experiences for which isIndexable is true. The locale and
 * cinema lists use natural order, and the search results are sorted by name.
 */
package com.dalnevia.data;

import com.dalnevia.models.Experience;
import com.dalnevia.models.ExperienceSearchModel;
import com.dalnevia.models.cinema.Cinema;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ExperienceProvider extends EntityProvider {

    public static List<Experience> fetchAll(Locale locale) {
        return fetchAll(Experience.class, locale).stream()
            .sorted()
            .filter(Experience::isIndexable)
            .collect(Collectors.toList());
    }

    public static List<Experience> fetchAll(Cinema cinema) {
        // Indexes by the cinema's own language and region codes rather than a Locale, and removes
        // duplicates before filtering and sorting.
        return InMemoryDataStore.shared().fetchAll(Experience.class,
            Index.cinema(cinema.getLanguageCode(), cinema.getRegionCode(), cinema.getId())).stream()
            .distinct()
            .filter(Experience::isIndexable)
            .sorted()
            .collect(Collectors.toList());
    }

    /**
     * Matches a case-insensitive substring of the name; an empty query returns every indexable
     * experience in the locale.
     */
    public static List<ExperienceSearchModel> fetchAll(final Locale locale, final String query) {
        return fetchAll(locale).stream()
            .filter(experience -> experience.getName().toLowerCase().contains(query.toLowerCase()))
            .map(experience -> new ExperienceSearchModel(experience.getCode(), experience.getImageUrl(), experience.getName()))
            .distinct()
            .sorted(Comparator.comparing(ExperienceSearchModel::getName))
            .collect(Collectors.toList());
    }

    public static Experience fetch(Locale locale, Id id) {
        return InMemoryDataStore.shared().fetch(Experience.class, Index.id(id, locale.getLanguage(), locale.getCountry()));
    }
}
