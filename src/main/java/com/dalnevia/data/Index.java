/*
 * Builds the string keys used to store and look up entities: each factory joins a prefix ("id::",
 * "cinema::", "movie::", "locale::", "slug::") with its parts separated by underscores. For
 * example, locale("en", "AU") gives "locale::en_AU". Equality and hashing follow the key string
 * alone, so two Index objects built from the same inputs match as map keys.
 */
package com.dalnevia.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Index {

    public static Index id(@NonNull Id id) {
        return new Index(String.format("id::%s", id.getValue()));
    }

    /**
     * The key is id::<value>_<language>_<region>, so id value 42 with "en" and "AU" gives
     * "id::42_en_AU". The one-argument form leaves out the locale parts, so its keys never equal
     * these.
     */
    public static Index id(@NonNull Id id, @NonNull String language, @NonNull String region) {
        return new Index(String.format("id::%s_%s_%s", id.getValue(), language, region));
    }

    /**
     * Produces the same key as the Id overload, using the Identifiable's own id.
     */
    public static Index id(@NonNull Identifiable identifiable, @NonNull String language, @NonNull String region) {
        return new Index(String.format("id::%s_%s_%s", identifiable.getId().getValue(), language, region));
    }

    public static Index cinema(@NonNull String language, @NonNull String region, @NonNull Id cinemaId) {
        return new Index(String.format("cinema::%s_%s_%s", language, region, cinemaId.getValue()));
    }

    public static Index movie(@NonNull String language, @NonNull String region, @NonNull Id movieId) {
        return new Index(String.format("movie::%s_%s_%s", language, region, movieId.getValue()));
    }

    public static Index locale(@NonNull String language, @NonNull String region) {
        return new Index(String.format("locale::%s_%s", language, region));
    }

    public static Index locale(@NonNull Localised localised) {
        return new Index(String.format("locale::%s_%s", localised.getLanguageCode(), localised.getRegionCode()));
    }

    public static Index slug(@NonNull String language, @NonNull String region, @NonNull String slug) {
        return new Index(String.format("slug::%s_%s_%s", language, region, slug));
    }

    /**
     * Package-visible, so other code in this package can read the raw key; toString returns the
     * same text.
     */
    final String key;

    private Index(@NonNull String key) {
        this.key = key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // An exact class match rather than instanceof, so an Index only equals another Index, and
        // only when the key text is the same.
        if (obj != null && getClass() == obj.getClass()) {
            Index index = (Index) obj;
            return this.key.equals(index.key);
        }
        return false;
    }

    @NonNull
    @Override
    public String toString() {
        return key;
    }
}
