/*
 * Shared helper that lets providers fetch every entity of a type indexed under a locale's language
 * and country.
 */
package com.dalnevia.data;

import java.util.List;
import java.util.Locale;

abstract class EntityProvider {

    protected static <T extends Entity> List<T> fetchAll(Class<T> type, Locale locale) {
        return InMemoryDataStore.shared().fetchAll(type, Index.locale(locale.getLanguage(), locale.getCountry()));
    }
}
