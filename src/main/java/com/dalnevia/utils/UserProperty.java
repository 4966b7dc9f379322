/*
 * Immutable key/value pair for a user property, built as of(key).value(...).finalise(). Keys come
 * from a fixed enum whose strings are the property names. A value left unset or set to null
 * becomes an empty Optional, so getValue never returns null.
 */
package com.dalnevia.utils;

import java.util.Optional;

public class UserProperty {

    public enum Key {
        AUTHENTICATED("authenticated"),
        VOX_MEMBER_ID("vox_member_id"),
        USER_ID("user_id"),
        DID_SHOW_PERSONALISED_MOVIES("vox_movies_personalised"),
        DID_SHOW_RELATED_MOVIES("vox_movies_related");

        public final String value;

        Key(String value) {
            this.value = value;
        }
    }

    public static class Builder {
        private final Key key;
        /**
         * Starts empty, so calling finalise without value() yields an empty Optional.
         */
        private Optional<String> value = Optional.empty();

        public Builder(Key key) {
            this.key = key;
        }

        public Builder value(String value) {
            this.value = value == null
                    ? Optional.empty()
                    : Optional.of(value);
            return this;
        }

        /**
         * Each call creates a new UserProperty from the builder's current key and value, so one
         * builder can produce several properties.
         */
        public UserProperty finalise() {
            return new UserProperty(this);
        }
    }

    private final Key key;
    private final Optional<String> value;

    public static Builder of(Key key) {
        return new Builder(key);
    }

    private UserProperty(Builder builder) {
        this.key = builder.key;
        this.value = builder.value;
    }

    public Key getKey() {
        return key;
    }

    public Optional<String> getValue() {
        return value;
    }
}
