/*
 * Supplies the language and region codes that Index.locale joins into a locale key.
 */
package com.dalnevia.data;

import androidx.annotation.NonNull;

public interface Localised {
    @NonNull String getLanguageCode();
    @NonNull String getRegionCode();
}
