/*
 * Reads content pages for a locale from the store: all pages sorted by their order value, or a
 * single page by id under the locale-specific id key.
 */
package com.dalnevia.data;

import com.dalnevia.models.Page;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class PageProvider extends EntityProvider {

    public static List<Page> fetchAll(Locale locale) {
        return fetchAll(Page.class, locale).stream().sorted(Comparator.comparing(Page::getOrder)).collect(Collectors.toList());
    }

    public static Page fetch(Locale locale, String entityId) {
        return InMemoryDataStore.shared().fetch(Page.class, Index.id(Id.of(entityId), locale.getLanguage(), locale.getCountry()));
    }
}
