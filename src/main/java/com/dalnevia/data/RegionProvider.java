/*
 * Reads regions from the store: all regions in Region's natural order, or the one stored under a
 * locale key built from the locale's language and country.
 */
package com.dalnevia.data;

import com.dalnevia.models.Region;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class RegionProvider extends EntityProvider {

    public static List<Region> fetchAll() {
        return InMemoryDataStore.shared().fetchAll(Region.class).stream().sorted().collect(Collectors.toList());
    }

    public static Region fetch(Locale locale) {
        return InMemoryDataStore.shared().fetch(Region.class, Index.locale(locale.getLanguage(), locale.getCountry()));
    }
}
