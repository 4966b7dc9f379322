/*
 * Wraps a nullable string so that index keys compare by value. equals and hashCode both rest on
 * the string alone, so two Ids built from equal strings, or both from null, are the same key.
 */
package com.dalnevia.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A typed identifier with value equality, used to build index keys. The value may be null.
 */
public final class Id {

    private final String value;

    private Id(String value) {
        this.value = value;
    }

    public static Id of(@Nullable String value) {
        return new Id(value);
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return Objects.equals(value, ((Id) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @NonNull
    @Override
    public String toString() {
        // String.valueOf gives the text "null" for a null value, so toString never returns null.
        return String.valueOf(value);
    }
}
